package com.ralmevio.eobject.ble.gatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. The services of a remote GATT and their characteristics, found by UUID (big-endian) or by
 * handle.
 */
public class LEServicesWrapper {

	private final List<byte[]> services = new ArrayList<byte[]>();
	private final List<LECharacteristic> characteristics = new ArrayList<LECharacteristic>();

	public void add(byte[] service, LECharacteristic characteristic) {
		services.add(service);
		characteristics.add(characteristic);
	}

	/**
	 * @return the service's characteristics, or null when the GATT has no such service
	 */
	public List<LECharacteristic> getService(byte[] uuid) {
		List<LECharacteristic> result = new ArrayList<LECharacteristic>();
		for (int i = 0; i < services.size(); i++) {
			if (Arrays.equals(services.get(i), uuid)) {
				result.add(characteristics.get(i));
			}
		}
		return result.isEmpty() ? null : result;
	}

	public LECharacteristic getCharacteristic(byte[] serviceUuid, byte[] characteristicUuid) {
		List<LECharacteristic> service = getService(serviceUuid);
		if (service != null) {
			for (LECharacteristic characteristic : service) {
				if (Arrays.equals(characteristic.getUuid(), characteristicUuid)) {
					return characteristic;
				}
			}
		}
		return null;
	}

	public LECharacteristic getCharacteristic(int handle) {
		for (LECharacteristic characteristic : characteristics) {
			if (characteristic.getHandle() == handle) {
				return characteristic;
			}
		}
		return null;
	}
}
