/*
 * Wraps a discovered BLE device for firmware updates, passing its address and name through and
 * turning a connection into a DFUBLEGattImpl.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEGatt;
import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEPipetman;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;

public class DFUBLEPipetmanImpl implements DFUBLEPipetman {

	private BLEDev bleDev;
	
	public DFUBLEPipetmanImpl(BLEDev bleDev) {
		this.bleDev = bleDev;
	}
	
	@Override
	public byte[] getBLEAddress() {
		return bleDev.getBLEAddress();
	}
	
	@Override
	public String getName(){
		return bleDev.getName();
	}

	@Override
	public DFUBLEGatt connect() throws DeviceAPIException {
		// Each call opens a new connection, and the DFUBLEGattImpl constructor checks its DFU
		// services and may throw.
		return new DFUBLEGattImpl(bleDev.connect());
	}
}
