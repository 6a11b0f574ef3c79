package com.ralmevio.eobject.ble.bgapi.listeners;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Receives the notifications of a remote GATT, by attribute handle.
 */
public interface RemoteGATTListener {

	void onRemoteCharacteristicChanged(int handle, byte[] data);
}
