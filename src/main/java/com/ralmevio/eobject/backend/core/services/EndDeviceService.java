package com.ralmevio.eobject.backend.core.services;

/**
 * Service of an end device behind the gateway.
 */
public interface EndDeviceService extends DeviceService {

}
