package com.ralmevio.velnotia.device.internal.model;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

/**
 * Two characteristic ids, each built by ByteHelper.fromString from its hex text.
 */
public enum PipetmanCharacteristic {
	RX(ByteHelper.fromString("0x6f400002b5a3f393e0a9e50e24dcca9f")), 
	TX(ByteHelper.fromString("0x6f400003b5a3f393e0a9e50e24dcca9f"));
	
	private byte[] uuid;

	private PipetmanCharacteristic(byte[] uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the stored array itself, so changes to it are seen by every later caller.
	 */
	public byte[] getUuid() {
		return uuid;
	}
}
