/*
 * Simulates a peripheral over a pipette; its listener calls run at once on the caller's thread,
 * whereas CoreBluetooth delivers delegate callbacks asynchronously.
 */
package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.model.CBRemoteGATTListener;

import pipette.SimulatedPipette;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. A peripheral; here a simulated pipette. As in CoreBluetooth, writes are confirmed and
 * read values delivered through the listener.
 */
public class CBPeripheralWrapper {

	private final SimulatedPipette pipette;
	private final List<CBServiceWrapper> services = new ArrayList<CBServiceWrapper>();
	private final List<byte[]> notifying = new ArrayList<byte[]>();
	private volatile CBRemoteGATTListener listener;
	volatile boolean connected;

	CBPeripheralWrapper(SimulatedPipette pipette) {
		this.pipette = pipette;
	}

	public void setRemoteGATTListener(CBRemoteGATTListener listener) {
		this.listener = listener;
	}

	public byte[] getIdentifier() throws CoreBluetoothException {
		return pipette.getAddress();
	}

	public String getName() {
		return pipette.getName();
	}

	/**
	 * Discovers the services and characteristics of the connected peripheral.
	 */
	public void discover() throws CoreBluetoothException {
		check();
		services.clear();
		for (SimulatedPipette.Characteristic c : pipette.getGatt()) {
			CBServiceWrapper service = null;
			for (CBServiceWrapper s : services) {
				service = Arrays.equals(s.getUuid(), c.service) ? s : service;
			}
			if (service == null) {
				service = new CBServiceWrapper(c.service);
				services.add(service);
			}
			service.characteristics.add(new CBCharacteristicWrapper(c.uuid, c.notifies));
		}
		pipette.connect((uuid, data) -> {
			CBRemoteGATTListener l = listener;
			if (l != null && notifying.stream().anyMatch(n -> Arrays.equals(n, uuid))) {
				l.onRemoteCharacteristicChanged(uuid, data);
			}
		});
	}

	public List<CBServiceWrapper> getServices() throws CoreBluetoothException {
		return services;
	}

	/**
	 * Only local state changes here; in CoreBluetooth this call writes the client configuration
	 * descriptor on the device.
	 */
	public void setNotifyValue(boolean enabled, CBCharacteristicWrapper characteristic) throws CoreBluetoothException {
		check();
		notifying.removeIf(n -> Arrays.equals(n, characteristic.getUuid()));
		if (enabled) {
			notifying.add(characteristic.getUuid());
		}
	}

	public void writeValueForCharacteristic(byte[] data, CBCharacteristicWrapper characteristic) throws CoreBluetoothException {
		check();
		pipette.write(characteristic.getUuid(), data);
		if (listener != null) {
			listener.onRemoteCharacteristicWrite(characteristic.getUuid());
		}
	}

	public void readCharacteristic(CBCharacteristicWrapper characteristic) throws CoreBluetoothException {
		check();
		if (listener != null) {
			listener.onRemoteCharacteristicChanged(characteristic.getUuid(), pipette.read(characteristic.getUuid()));
		}
	}

	void disconnect() {
		connected = false;
		pipette.disconnect();
	}

	private void check() throws CoreBluetoothException {
		if (!connected) {
			throw new CoreBluetoothException("peripheral not connected");
		}
	}
}
