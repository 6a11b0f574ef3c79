package com.ralmevio.eobject.ble.exception;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. A failure of the Bluetooth link.
 */
public class BLEException extends Exception {

	private static final long serialVersionUID = 1L;

	public BLEException(String message) {
		super(message);
	}
}
