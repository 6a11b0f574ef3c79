/*
 * Holds one service id and the characteristics that belong to it.
 */
package com.ralmevio.velnotia.device.internal.model;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;

public enum PipetmanService {
	/**
	 * The list holds every PipetmanCharacteristic in declaration order, RX then TX. Arrays.asList
	 * makes it fixed-size, so add or remove throws UnsupportedOperationException.
	 */
	DATA_SERVICE(ByteHelper.fromString("0x6f400001b5a3f393e0a9e50e24dcca9f"), Arrays.asList(PipetmanCharacteristic.values()));
	
	private byte[] uuid;
	private Collection<PipetmanCharacteristic> characteristics;

	private PipetmanService(byte[] uuid, Collection<PipetmanCharacteristic> characteristics) {
		this.uuid = uuid;
		this.characteristics = characteristics;
	}

	public byte[] getUuid() {
		return uuid;
	}

	/**
	 * Returns the stored fixed-size list itself, not a copy.
	 */
	public Collection<PipetmanCharacteristic> getCharacteristics() {
		return characteristics;
	}
}
