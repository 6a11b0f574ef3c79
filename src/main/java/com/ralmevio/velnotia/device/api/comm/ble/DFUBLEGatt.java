package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

import java.io.File;

/**
 * Interface describing the functional behavior of a Bluetooth Low Energy specialized
 * device for firmware upgrade (device mode, not pipette based).
 * 
 */
public interface DFUBLEGatt {

	/**
	 * Download the firmware into the device.
	 * 
	 * @param firmware
	 *            the firmware file.
	 * @throws DeviceAPIException
	 *             on any BLE error.
	 */
	public void downloadFirmware(File firmware) throws DeviceAPIException;

	/**
	 * close the gatt DFU device.
	 */
	public void close();
}
