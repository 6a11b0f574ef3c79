package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.DeviceAlert;

import java.util.Collection;

/**
 * Define all call operations of DeviceAlerts
 * 
 *
 */
public interface DeviceAlertService {

	/**
	 * Returns the device alerts linked to the given action ID.
	 */
	Collection<DeviceAlert> getByAction(String actionId);

	/**
	 * Persists a new device alert and returns the created one.
	 */
	DeviceAlert create(DeviceAlert deviceAlert);
}
