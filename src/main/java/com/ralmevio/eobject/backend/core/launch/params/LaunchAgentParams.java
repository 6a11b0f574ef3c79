/*
 * Holds three process-wide directory paths (configuration, work and external files) as static
 * strings that the launcher sets and any code reads later. Every accessor synchronizes on the
 * class, so a value written by one thread is visible to the others, and each getter returns null
 * until its setter has run.
 */
package com.ralmevio.eobject.backend.core.launch.params;

public final class LaunchAgentParams {

	private static String configDirectory;

	private static String workDirectory;

	private static String externalFilesDirectory;

	private LaunchAgentParams() {
	}

	public static synchronized String getConfigDirectory() {
		return configDirectory;
	}

	public static synchronized void setConfigDirectory(String configDirectory) {
		LaunchAgentParams.configDirectory = configDirectory;
	}

	public static synchronized String getWorkDirectory() {
		return workDirectory;
	}

	public static synchronized void setWorkDirectory(String workDirectory) {
		LaunchAgentParams.workDirectory = workDirectory;
	}

	public static synchronized String getExternalFilesDirectory() {
		return externalFilesDirectory;
	}

	public static synchronized void setExternalFilesDirectory(String externalFilesDirectory) {
		LaunchAgentParams.externalFilesDirectory = externalFilesDirectory;
	}
}
