package com.ralmevio.eobject.core.service;

/**
 * Interface for diagnostics.
 * 
 *
 */
public interface DiagnosticService {
	/**
	 * Checks if the connector layer of the eObject is available.
	 * 
	 * @return if connector layer of the eObject available
	 */
	public boolean isConnectorAvailable();

	/**
	 * Checks if the database of the eObject is available.
	 * 
	 * @return if database of the eObject available
	 */
	public boolean isDatabaseAvailable();

	/**
	 * Checks if the directory of the eObject is available.
	 * 
	 * @return if directory of the eObject available
	 */
	public boolean isDirectoryAvailable();

	/**
	 * Checks if REST services of the eObject are available
	 * 
	 * @return if services of the eObject are available
	 */
	public String isServerAvailable();
}
