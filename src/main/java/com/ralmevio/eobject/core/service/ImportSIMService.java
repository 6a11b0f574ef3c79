package com.ralmevio.eobject.core.service;

/**
 * Interface for importing SIM.
 * 
 *
 */
public interface ImportSIMService {

	/**
	 * Uploads from a file of gateways SIM.
	 * 
	 * @param uploadedInputStream
	 *            the uploaded file
	 */
	public void upload(String uploadedInputStream);
}
