/*
 * Answers from a simulated pipette, numbering handles from 1 in listing order instead of reading
 * them from the device's attribute table.
 */
package com.ralmevio.eobject.ble.remote;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.ralmevio.eobject.ble.bgapi.listeners.RemoteGATTListener;
import com.ralmevio.eobject.ble.exception.BLEException;
import com.ralmevio.eobject.ble.gatt.LECharacteristic;
import com.ralmevio.eobject.ble.gatt.LEDescriptor;
import com.ralmevio.eobject.ble.gatt.LEServicesWrapper;

import pipette.SimulatedPipette;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. The GATT of a connected device; its notifications reach the listener once enabled through
 * the client configuration descriptor.
 */
public class LERemoteGATT {

	private final LEDevice device;
	private final LEServicesWrapper services = new LEServicesWrapper();
	private final Set<Integer> notifying = new HashSet<Integer>();
	private volatile RemoteGATTListener listener;
	private volatile boolean connected = true;

	public LERemoteGATT(LEDevice device) {
		this.device = device;
		int handle = 1;
		for (SimulatedPipette.Characteristic c : device.pipette.getGatt()) {
			services.add(c.service, new LECharacteristic(c.uuid, handle++, c.notifies));
		}
		device.pipette.connect((uuid, data) -> {
			for (int h : notifying) {
				LECharacteristic characteristic = services.getCharacteristic(h);
				if (listener != null && Arrays.equals(characteristic.getUuid(), uuid)) {
					listener.onRemoteCharacteristicChanged(h, data);
				}
			}
		});
	}

	public void setRemoteGATTListener(RemoteGATTListener listener) {
		this.listener = listener;
	}

	public LEServicesWrapper getServicesWrapper() throws BLEException {
		check();
		return services;
	}

	public LEDevice getDevice() {
		return device;
	}

	public void disconnect() {
		connected = false;
		device.pipette.disconnect();
	}

	public void write(LEDescriptor descriptor, byte[] data) throws BLEException {
		check();
		LECharacteristic characteristic = LECharacteristic.of(descriptor);
		// Only bit 0 (notifications) counts here, and it is kept locally; in BLE this write
		// reaches the device, and bit 1 enables indications.
		if (data.length > 0 && (data[0] & 0x01) != 0) {
			notifying.add(characteristic.getHandle());
		} else {
			notifying.remove(characteristic.getHandle());
		}
	}

	public void write(LECharacteristic characteristic, byte[] data) throws BLEException {
		check();
		device.pipette.write(characteristic.getUuid(), data);
	}

	public byte[] read(LECharacteristic characteristic) throws BLEException {
		check();
		return device.pipette.read(characteristic.getUuid());
	}

	private void check() throws BLEException {
		if (!connected) {
			throw new BLEException("not connected");
		}
	}
}
