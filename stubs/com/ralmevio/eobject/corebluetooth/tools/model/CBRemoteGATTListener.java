package com.ralmevio.eobject.corebluetooth.tools.model;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Receives the values and write confirmations of a peripheral, by characteristic UUID.
 */
public interface CBRemoteGATTListener {

	void onRemoteCharacteristicChanged(byte[] characteristicUUID, byte[] data);

	void onRemoteCharacteristicWrite(byte[] characteristicUUID);
}
