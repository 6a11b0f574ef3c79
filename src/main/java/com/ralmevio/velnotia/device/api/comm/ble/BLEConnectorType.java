package com.ralmevio.velnotia.device.api.comm.ble;

/**
 * The type of the BLE connector (BLED112 dongle or native on OSX).
 * 
 */
public enum BLEConnectorType {
	/**
	 * BLED112_BLUEGIGA for the serial dongle, NATIVE_MAC for CoreBluetooth.
	 */
	BLED112_BLUEGIGA, NATIVE_MAC;
}
