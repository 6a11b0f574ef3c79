package com.ralmevio.velnotia.device.api.comm.usb;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.pipetman.USBPipetmanAPI;

/**
 * Interface describing an abstract USB connector object. A USB device can be made available
 * through this object.
 * 
 */
public interface USBConnector {

	/**
	 * open the USB channel and returns the USB device connected to the channel,
	 * 
	 * @return the {@link USBPipetmanAPI} object that allows for control of the device.
	 * @throws DeviceAPIException
	 *             on any error related to the connector.
	 */
	public USBPipetmanAPI open() throws DeviceAPIException;
}
