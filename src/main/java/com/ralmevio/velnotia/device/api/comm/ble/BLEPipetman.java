package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI;

/**
 * Interface describing the functional behavior of a Bluetooth Low Energy pipetman device.
 * 
 */
public interface BLEPipetman extends BLEPipette {

	/**
	 * Open the connection with the Bluetooth device.
	 * 
	 * @return the BLE Pipetman connected pipette.
	 */
	public BLEPipetmanAPI connect() throws DeviceAPIException;
}
