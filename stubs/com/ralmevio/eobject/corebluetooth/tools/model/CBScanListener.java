package com.ralmevio.eobject.corebluetooth.tools.model;

import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSDictionaryWrapper;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Receives the peripherals found by a scan.
 */
public interface CBScanListener {

	void onScan(CBPeripheralWrapper peripheral, int rssi, NSDictionaryWrapper advertisementData);
}
