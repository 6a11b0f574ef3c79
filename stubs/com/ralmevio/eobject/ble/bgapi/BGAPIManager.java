package com.ralmevio.eobject.ble.bgapi;

import java.util.EnumMap;
import java.util.Map;

import com.ralmevio.eobject.ble.bgapi.listeners.LEScanListener;
import com.ralmevio.eobject.ble.bgapi.managers.gap.ConnectionParams;
import com.ralmevio.eobject.ble.bgapi.managers.gap.GAPDiscoverMode;
import com.ralmevio.eobject.ble.bgapi.managers.gap.ScanParams;
import com.ralmevio.eobject.ble.enums.AdvertisingDataType;
import com.ralmevio.eobject.ble.enums.PacketType;
import com.ralmevio.eobject.ble.exception.BLEException;
import com.ralmevio.eobject.ble.model.SerialParams;
import com.ralmevio.eobject.ble.remote.LEDevice;
import com.ralmevio.eobject.ble.remote.LERemoteGATT;

import pipette.SimulatedPipette;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. The dongle on a serial port; here its radio reaches the pipettes of
 * {@link SimulatedPipette#IN_RANGE}, whatever the port.
 */
public class BGAPIManager {

	private static BGAPIManager instance;

	private final SerialParams serialParams;

	private BGAPIManager(SerialParams serialParams) {
		this.serialParams = serialParams;
	}

	public static synchronized BGAPIManager getInstance(SerialParams serialParams) {
		if (instance == null) {
			instance = new BGAPIManager(serialParams);
		}
		return instance;
	}

	public synchronized void close() {
		instance = null;
	}

	/**
	 * Reports the advertisements of the pipettes in range (service UUID lists little-endian, as
	 * on air), then waits until the scan time is over.
	 */
	public void scanLE(ScanParams params, GAPDiscoverMode mode, LEScanListener listener, int delayInMs) throws InterruptedException {
		for (SimulatedPipette pipette : SimulatedPipette.IN_RANGE) {
			Map<AdvertisingDataType, byte[]> adTypes = new EnumMap<AdvertisingDataType, byte[]>(AdvertisingDataType.class);
			byte[] uuid = pipette.getServiceUuids().get(0);
			byte[] onAir = new byte[uuid.length];
			for (int i = 0; i < uuid.length; i++) {
				onAir[i] = uuid[uuid.length - 1 - i];
			}
			adTypes.put(AdvertisingDataType.COMPLETE_LIST_128BIT_SERVICE_IDS, onAir);
			adTypes.put(AdvertisingDataType.COMPLETE_LOCAL_NAME, pipette.getName().getBytes());
			if (pipette.getManufacturerData() != null) {
				adTypes.put(AdvertisingDataType.MANUFACTURER_SPECIFIC_DATA, pipette.getManufacturerData());
			}
			listener.onScan(LEDevice.of(pipette), -50, 0, PacketType.CONNECTABLE_ADVERTISEMENT, adTypes);
		}
		Thread.sleep(delayInMs);
	}

	public LERemoteGATT connect(LEDevice device, ConnectionParams params) throws BLEException {
		if (instance != this) {
			throw new BLEException("dongle closed");
		}
		return new LERemoteGATT(device);
	}
}
