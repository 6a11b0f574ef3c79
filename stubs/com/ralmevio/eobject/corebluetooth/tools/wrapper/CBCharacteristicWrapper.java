package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. A characteristic of a peripheral (UUID big-endian); one that notifies has its client
 * configuration descriptor.
 */
public class CBCharacteristicWrapper {

	private final byte[] uuid;
	private final List<CBDescriptorWrapper> descriptors = new ArrayList<CBDescriptorWrapper>();

	CBCharacteristicWrapper(byte[] uuid, boolean notifies) {
		this.uuid = uuid;
		if (notifies) {
			descriptors.add(new CBDescriptorWrapper(new byte[] { 0x29, 0x02 }));
		}
	}

	public byte[] getUuid() {
		return uuid;
	}

	public List<CBDescriptorWrapper> getDescriptors() {
		return descriptors;
	}
}
