/*
 * Records a gateway status string by overwriting a single file, creating its parent directories
 * when needed; open and write failures are logged rather than thrown, so callers never receive an
 * I/O exception.
 */
package com.ralmevio.eobject.backend.core.tools.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to manipulate gateway status
 *
 */
public abstract class StatusHelper {
	public static final String RUNNING = "running";
	public static final String STOPPED = "stopped";
	public static final String UPGRADING = "upgrading";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(StatusHelper.class);
	
	/**
	 * Writes the actual status of the gateway in a file
	 */
	public static void writeStatus(String status, String statusFile){
		//write status
		File file = new File(statusFile);

		// A bare file name has no parent File, so statusFile must include a directory part.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}

		FileOutputStream fos;
		try {
			// Opening truncates any existing file, leaving only the latest status.
			fos = new FileOutputStream(file);
			try {
				fos.write(status.getBytes());
				fos.flush();
			} catch (IOException e) {
				LOGGER.warn("following exception was thrown", e);
			}finally{
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			LOGGER.warn("following exception was thrown", e);
		}
	}
	
}
