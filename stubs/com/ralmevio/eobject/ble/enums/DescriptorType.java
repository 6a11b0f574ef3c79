package com.ralmevio.eobject.ble.enums;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. GATT descriptors, with their 16-bit UUIDs.
 */
public enum DescriptorType {
	CLIENT_CHARACTERISTIC_CONFIGURATION(new byte[] { 0x29, 0x02 });

	private final byte[] uuid;

	private DescriptorType(byte[] uuid) {
		this.uuid = uuid;
	}

	public byte[] getUuid() {
		return uuid;
	}
}
