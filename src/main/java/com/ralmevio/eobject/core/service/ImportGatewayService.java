package com.ralmevio.eobject.core.service;

/**
 * Interface for importing gateways.
 * 
 *
 */
public interface ImportGatewayService {
	/**
	 * Uploads from a file of gateways.
	 * 
	 * @param uploadedInputStream
	 *            the uploaded file
	 */
	public void uploadForPreprovision(String uploadedInputStream);
}
