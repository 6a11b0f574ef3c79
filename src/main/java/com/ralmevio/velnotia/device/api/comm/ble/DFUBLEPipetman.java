package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

/**
 * Interface describing the functional behavior of a Bluetooth Low Energy specialized
 * device for firmware upgrade (device mode, no pipette based).
 * 
 */
public interface DFUBLEPipetman {

	/**
	 * Returns the BLE device address.
	 * 
	 * @return the BLE device adress.
	 */
	public byte[] getBLEAddress();

	/**
	 * Returns the DFU BLE device name.
	 * 
	 * @return the DFU BLE device name.
	 */
	public String getName();

	/**
	 * Open the connection and returns the BLE gatt object.
	 * 
	 * @return the GATT object.
	 */
	public DFUBLEGatt connect() throws DeviceAPIException;
}
