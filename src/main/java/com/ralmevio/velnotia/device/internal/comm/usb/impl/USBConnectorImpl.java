/*
 * Opens a USB serial link to a pipette and returns it as a USBPipetmanAPI. The port to open comes
 * from the SerialDeviceInfo given at construction. Each open() call makes a new port and a new
 * USBPipetmanAPIImpl, and the caller closes the port through that object's close().
 */
package com.ralmevio.velnotia.device.internal.comm.usb.impl;

import com.ralmevio.velnotia.device.api.comm.usb.USBConnector;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.pipetman.USBPipetmanAPI;
import com.ralmevio.velnotia.device.internal.tools.helper.SerialPortHelper;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class USBConnectorImpl implements USBConnector {

	private static final Logger LOGGER = LoggerFactory.getLogger(USBConnectorImpl.class);

	private SerialDeviceInfo serialDeviceInfo;

	public USBConnectorImpl(SerialDeviceInfo serialDeviceInfo) {
		this.serialDeviceInfo = serialDeviceInfo;
	}

	@Override
	public USBPipetmanAPI open() throws DeviceAPIException {
		try {
			LOGGER.info("opening USBConnector from {} ...", this.serialDeviceInfo);

			// Any Throwable from opening the port or building the API, including unchecked errors,
			// is turned into a DeviceAPIException. The exception keeps only the port and the
			// cause's message, not the cause itself.
			return new USBPipetmanAPIImpl(SerialPortHelper.openPort(serialDeviceInfo.getPort()));
		} catch (Throwable t) {
			throw new DeviceAPIException(String.format("opening serial %s failed : %s", this.serialDeviceInfo.getPort(),
					t.getMessage()));
		}
	}

}
