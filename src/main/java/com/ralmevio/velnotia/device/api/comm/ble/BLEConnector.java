package com.ralmevio.velnotia.device.api.comm.ble;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

/**
 * Class describing the BleConnector object. This is the top-level interface.
 * This top-level object defines and specifies a real BLE communication channel (the term
 * connector is used here and not device as it is not assured there is a real hardware
 * connection bound to this object). This object allows to be used to gain access to
 * devices.
 * 
 */
public interface BLEConnector {

	/**
	 * get the connector BLE type.
	 * 
	 * @return the BLE connector type. See {@link BLEConnectorType}.
	 */
	public BLEConnectorType getType();

	/**
	 * Returns the port name attached to the connector.
	 * 
	 * @return the port name of the connector.
	 */
	public String getPort();

	/**
	 * Open the connection and returns the BLEChannel object.
	 * 
	 * @return the {@link BLEChannel} object that allows for device search.
	 */
	public BLEChannel open() throws DeviceAPIException;

}
