package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.mfbutton.MFButtonAPI;

/**
 * Interface describing the functional behavior of a Bluetooth Low Energy MFbutton device.
 * 
 */
public interface BLEMFButton extends BLEPipette {

	/**
	 * Open the connection with the Bluetooth device.
	 * 
	 * @return the MFButton connected to the device.
	 */
	public MFButtonAPI connect() throws DeviceAPIException;
}
