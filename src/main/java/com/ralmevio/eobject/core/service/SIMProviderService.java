package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.sim.SIMStatus;
import com.ralmevio.eobject.sim.SimProviderCapability;

import java.util.Collection;

/**
 * API operations defined by a service provider. This service consists in SIM
 * management (activation, suspension)
 * 
 *
 */
public interface SIMProviderService {

	/**
	 * Activate the given SIM
	 * 
	 * @param serialId
	 *            the SIM serial id
	 * @return the status of the SIM
	 */
	SIMStatus activate(String serialId);

	/**
	 * Gets a capabilities list.
	 * 
	 * @param operator
	 *            the name of the operator
	 * @return the list of capabilities
	 */
	Collection<SimProviderCapability> getCapabilities(String operator);

	/**
	 * Gets the status of the given SIM
	 * 
	 * @param serialId
	 *            the serialId Id of the subscription about to consume a service
	 * @return the status of the SIM
	 */
	SIMStatus getStatus(String serialId);

	/**
	 * Allows to suspend a SIM at its serialId
	 * 
	 * @param serialId
	 *            the SIM at its serialId to suspend
	 * @return the status of the SIM
	 */
	SIMStatus suspend(String serialId);
}
