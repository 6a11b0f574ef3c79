package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.AbstractDevice;
import com.ralmevio.eobject.core.model.Action;

/**
 * Generic gateway DTO : gathering all endDevices' operations
 * 
 *
 */
public interface DeviceService {
	/**
	 * Gets the endDevice.
	 * 
	 * @param uniqueId
	 *            the endDevice unique ID
	 * @return the endDevice
	 */
	public AbstractDevice get(String uniqueId);

	/**
	 * Gets an action of a service of a gateway.
	 * 
	 * @param gatewayName
	 *            the gateway's name
	 * @param controlName
	 *            the control's name
	 * @param service
	 *            the service
	 * @return the found action
	 */
	Action getAction(String gatewayName, String controlName, String service);
}
