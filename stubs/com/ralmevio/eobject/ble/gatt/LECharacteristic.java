package com.ralmevio.eobject.ble.gatt;

import java.util.Arrays;

import com.ralmevio.eobject.ble.enums.DescriptorType;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. A remote characteristic: its UUID (big-endian), its handle and, when it notifies, its
 * client configuration descriptor.
 */
public class LECharacteristic {

	private final byte[] uuid;
	private final int handle;
	private final LEDescriptor cccd;

	public LECharacteristic(byte[] uuid, int handle, boolean notifies) {
		this.uuid = uuid;
		this.handle = handle;
		this.cccd = notifies ? new LEDescriptor(this) : null;
	}

	public byte[] getUuid() {
		return uuid;
	}

	public int getHandle() {
		return handle;
	}

	public LEDescriptor getDescriptor(byte[] descriptorUuid) {
		return Arrays.equals(descriptorUuid, DescriptorType.CLIENT_CHARACTERISTIC_CONFIGURATION.getUuid()) ? cccd : null;
	}

	public static LECharacteristic of(LEDescriptor descriptor) {
		return descriptor.characteristic;
	}
}
