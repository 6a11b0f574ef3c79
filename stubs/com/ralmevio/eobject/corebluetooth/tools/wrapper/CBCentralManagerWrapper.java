package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.ralmevio.eobject.corebluetooth.tools.model.CBAdvertisementDataKeys;
import com.ralmevio.eobject.corebluetooth.tools.model.CBBLEStatus;
import com.ralmevio.eobject.corebluetooth.tools.model.CBScanListener;

import pipette.SimulatedPipette;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. The central manager; here its radio reaches the pipettes of
 * {@link SimulatedPipette#IN_RANGE}.
 */
public class CBCentralManagerWrapper {

	private volatile CBScanListener scanListener;

	public CBBLEStatus getCBBLEStatus() {
		// Fixed at POWERED_ON in this stub; CoreBluetooth reports the radio's actual state, such
		// as powered off or unsupported.
		return CBBLEStatus.POWERED_ON;
	}

	public void setScanListener(CBScanListener scanListener) {
		this.scanListener = scanListener;
	}

	/**
	 * Reports the advertisement of each pipette in range to the scan listener.
	 */
	public void startScan() {
		for (SimulatedPipette pipette : SimulatedPipette.IN_RANGE) {
			Map<Object, Object> advertisement = new HashMap<Object, Object>();
			advertisement.put(CBAdvertisementDataKeys.IS_CONNECTABLE_KEY.getValue(), new ValueProxy(Boolean.TRUE));
			if (pipette.getManufacturerData() != null) {
				advertisement.put(CBAdvertisementDataKeys.MANUFACTURER_DATA_KEY.getValue(), new ValueProxy(pipette.getManufacturerData()));
			}
			ArrayList<Object> uuids = new ArrayList<Object>();
			for (byte[] uuid : pipette.getServiceUuids()) {
				uuids.add(new ValueProxy(uuid));
			}
			advertisement.put(CBAdvertisementDataKeys.SERVICE_UUIDs_KEY.getValue(), new ValueProxy(uuids));
			CBScanListener listener = scanListener;
			if (listener != null) {
				listener.onScan(new CBPeripheralWrapper(pipette), -50, new NSDictionaryWrapper(advertisement));
			}
		}
	}

	public void stopScan() {
		scanListener = null;
	}

	public void connectPeripheral(CBPeripheralWrapper peripheral) {
		peripheral.connected = true;
	}

	public void cancelPeripheralConnection(CBPeripheralWrapper peripheral) {
		peripheral.disconnect();
	}
}
