package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;

/**
 * Interface describing the common BLE functional behavior for all Bluetooth Low Energy
 * capable pipettes.
 * 
 */
public interface BLEPipette {

	/**
	 * Returns the BLE address of the discovered BLE device.
	 * 
	 * @return the device address bytes.
	 */
	public byte[] getBLEAddress();

	/**
	 * Returns the device name of the discovered BLE device.
	 * 
	 * @return the device name.
	 */
	public String getName();

	/**
	 * Returns the advertising info from the advertising BLE packet.
	 * 
	 * @return advertising info for that device.
	 */
	public AdvertisingInfo getAdvertisingInfo();
}
