package com.ralmevio.eobject.ble.gatt;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. A descriptor of a remote characteristic.
 */
public class LEDescriptor {

	final LECharacteristic characteristic;

	LEDescriptor(LECharacteristic characteristic) {
		this.characteristic = characteristic;
	}
}
