package com.ralmevio.eobject.corebluetooth.tools.exception;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. A failure of CoreBluetooth.
 */
public class CoreBluetoothException extends Exception {

	private static final long serialVersionUID = 1L;

	public CoreBluetoothException(String message) {
		super(message);
	}
}
