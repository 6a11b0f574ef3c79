package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;

/**
 * A service that insures basic provisioning activities (secret keys, status,
 * profiles...)
 * 
 *
 */
public interface BasicProvisioningService {

	/**
	 * Given a gateway DTO, this operation provisions it by generating secret
	 * key and default status
	 * 
	 * @param gateway
	 *            the gateway to provision
	 * @return DeviceStatus corresponding to gateway status
	 */
	public DeviceStatus provision(Gateway gateway);

}
