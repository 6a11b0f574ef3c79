package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. A service of a peripheral (UUID big-endian).
 */
public class CBServiceWrapper {

	private final byte[] uuid;
	final List<CBCharacteristicWrapper> characteristics = new ArrayList<CBCharacteristicWrapper>();

	CBServiceWrapper(byte[] uuid) {
		this.uuid = uuid;
	}

	public byte[] getUuid() {
		return uuid;
	}

	public List<CBCharacteristicWrapper> getCharacteristics() {
		return characteristics;
	}
}
