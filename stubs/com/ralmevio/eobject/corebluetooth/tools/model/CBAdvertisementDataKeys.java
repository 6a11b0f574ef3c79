package com.ralmevio.eobject.corebluetooth.tools.model;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Keys of the advertisement data dictionary.
 */
public enum CBAdvertisementDataKeys {
	IS_CONNECTABLE_KEY("kCBAdvDataIsConnectable"),
	MANUFACTURER_DATA_KEY("kCBAdvDataManufacturerData"),
	SERVICE_UUIDs_KEY("kCBAdvDataServiceUUIDs");

	private final String value;

	private CBAdvertisementDataKeys(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
