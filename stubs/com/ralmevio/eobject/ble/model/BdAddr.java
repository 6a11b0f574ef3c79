package com.ralmevio.eobject.ble.model;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. A Bluetooth device address.
 */
public class BdAddr {

	private final byte[] byteAddr;

	public BdAddr(byte[] byteAddr) {
		this.byteAddr = byteAddr;
	}

	public byte[] getByteAddr() {
		return byteAddr;
	}
}
