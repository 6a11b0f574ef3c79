/*
 * Sends raw command bytes out and accepts a listener for bytes coming back.
 */
package com.ralmevio.velnotia.device.internal.gecp;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

public interface GECPConnection {

	public void setGECPDataListener(GECPDataListener gecpDataListener);

	public void writeData(byte[] command) throws DeviceAPIException;

}
