package com.ralmevio.eobject.corebluetooth.tools.model;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. State of the Bluetooth module.
 */
public enum CBBLEStatus {
	UNKNOWN, UNSUPPORTED, POWERED_OFF, POWERED_ON
}
