package com.ralmevio.eobject.backend.core.services;

/**
 * Service of the gateway itself.
 */
public interface GatewayService extends DeviceService {

}
