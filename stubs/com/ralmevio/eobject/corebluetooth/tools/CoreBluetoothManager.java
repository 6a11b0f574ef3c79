package com.ralmevio.eobject.corebluetooth.tools;

import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Entry point to CoreBluetooth.
 */
public class CoreBluetoothManager {

	private static CoreBluetoothManager instance;

	private final CBCentralManagerWrapper centralManager = new CBCentralManagerWrapper();

	public static synchronized CoreBluetoothManager getInstance() {
		if (instance == null) {
			instance = new CoreBluetoothManager();
		}
		return instance;
	}

	public CBCentralManagerWrapper getCbCentralManagerWrapper() {
		return centralManager;
	}
}
