package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;
import com.ralmevio.eobject.core.model.enums.LDAPMode;

/**
 * Generic aggregator DTO consisting in a set of operations on the eObject such
 * as upgrades.
 * 
 *
 */
public interface EObjectService {

	/**
	 * Gets the LDAP mode
	 * 
	 * @return the LDAP mode
	 */
	public LDAPMode getLDAPMode();

	/**
	 * Gets the time
	 * 
	 * @return the actual time of the platform expressed in milliseconds
	 */
	String getTime();

	/**
	 * Gets the current version value of the eobject - used for diagnostics
	 * purposes
	 * 
	 * @return version
	 */
	String getVersion();

	/**
	 * Execute action on specific device and change its states
	 * 
	 * @param attId
	 * @param deviceID
	 * @param targetState
	 * @param interfaceStandardName
	 * @return true if success else false
	 */
	boolean updateAttributesOfDevice(String attId, String deviceID,
			String targetState, String interfaceStandardName);

	/**
	 * From a gateway DTO received in XML create it
	 * 
	 * @param gateway
	 *            the gateway to create
	 * @return the created gateway
	 */
	Gateway updateGatewayWithXML(Gateway gateway);

	/**
	 * Given the gateway name and a status, this operation upgrades the gateway.
	 * 
	 * @param gatewayName
	 *            the gateway name
	 * @param status
	 *            the device status
	 * @return the updated gateway
	 */
	Gateway upgradeGateway(String gatewayName, DeviceStatus status);
}
