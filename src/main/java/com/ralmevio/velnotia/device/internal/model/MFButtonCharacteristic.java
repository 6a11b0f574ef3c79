/*
 * Two characteristic ids, each built by ByteHelper.fromString from its hex text.
 */
package com.ralmevio.velnotia.device.internal.model;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

public enum MFButtonCharacteristic {
	RX(ByteHelper.fromString("0x6e400002b5a3f393e0a9e50e24dcca9e")), 
	TX(ByteHelper.fromString("0x6e400003b5a3f393e0a9e50e24dcca9e"));
	
	private byte[] uuid;

	private MFButtonCharacteristic(byte[] uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the stored array itself, so changes to it are seen by every later caller.
	 */
	public byte[] getUuid() {
		return uuid;
	}
}
