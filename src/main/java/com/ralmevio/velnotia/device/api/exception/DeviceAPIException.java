package com.ralmevio.velnotia.device.api.exception;

/**
 * The device API global exception type. The detail can be found in the message of the
 * exception.
 * 
 */
public class DeviceAPIException extends Exception {

	/**
	 * Message-only exception; callers get the detail from getMessage, no cause is chained.
	 */
	public DeviceAPIException(String message) {
		super(message);
	}
}
