package com.ralmevio.velnotia.device.internal.model;

/**
 * Transport used by a pipette API implementation.
 */
public enum APIImplType {
	USB, // API using USB connection
	BLE_BG, // API using BLE
	BLE_MAC, // API using BLE
}
