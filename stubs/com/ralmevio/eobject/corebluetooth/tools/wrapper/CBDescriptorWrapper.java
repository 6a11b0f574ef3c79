package com.ralmevio.eobject.corebluetooth.tools.wrapper;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. A descriptor of a peripheral's characteristic.
 */
public class CBDescriptorWrapper {

	private final byte[] uuid;

	CBDescriptorWrapper(byte[] uuid) {
		this.uuid = uuid;
	}

	public byte[] getUuid() {
		return uuid;
	}
}
