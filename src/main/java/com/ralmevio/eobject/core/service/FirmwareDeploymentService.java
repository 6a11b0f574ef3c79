package com.ralmevio.eobject.core.service;

import com.ralmevio.eobject.core.model.FirmwareDeployment;

/**
 * Deploy operations on firmware releases to a collection of gateways.
 * 
 *
 */
public interface FirmwareDeploymentService {

	/**
	 * Creates a deployment of a firmware release on a gateways collection.
	 * 
	 * @param deployment
	 *            the deployment to create
	 * @return the created deployement
	 */
	public FirmwareDeployment create(FirmwareDeployment deployment);

	/**
	 * Gets information on a deploy operation.
	 * 
	 * @param id
	 *            the id of the deploy operation
	 * @return the deploy operation with its status
	 */
	FirmwareDeployment get(String id);

	/**
	 * Removes resource for an id.
	 * 
	 * @param id
	 *            the id
	 */
	void remove(String id);

	/**
	 * Updates a deployement for an id.
	 * 
	 * @param deployment
	 *            the deployment to update
	 * @return the updated deployement
	 */
	public FirmwareDeployment update(FirmwareDeployment deployment);
}
