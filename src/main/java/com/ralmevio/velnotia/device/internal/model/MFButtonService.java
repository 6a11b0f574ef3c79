/*
 * Holds one service id and the characteristics that belong to it.
 */
package com.ralmevio.velnotia.device.internal.model;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;

public enum MFButtonService {
	/**
	 * The list holds every MFButtonCharacteristic in declaration order, RX then TX. Arrays.asList
	 * makes it fixed-size, so add or remove throws UnsupportedOperationException.
	 */
	DATA_SERVICE(ByteHelper.fromString("0x6e400001b5a3f393e0a9e50e24dcca9e"), Arrays.asList(MFButtonCharacteristic.values()));
	
	private byte[] uuid;
	private Collection<MFButtonCharacteristic> characteristics;

	private MFButtonService(byte[] uuid, Collection<MFButtonCharacteristic> characteristics) {
		this.uuid = uuid;
		this.characteristics = characteristics;
	}

	public byte[] getUuid() {
		return uuid;
	}

	/**
	 * Returns the stored fixed-size list itself, not a copy.
	 */
	public Collection<MFButtonCharacteristic> getCharacteristics() {
		return characteristics;
	}
}
