package com.ralmevio.eobject.ble.bgapi.listeners;

import java.util.Map;

import com.ralmevio.eobject.ble.enums.AdvertisingDataType;
import com.ralmevio.eobject.ble.enums.PacketType;
import com.ralmevio.eobject.ble.remote.LEDevice;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Receives the advertisements found by a scan.
 */
public interface LEScanListener {

	void onScan(LEDevice device, int rssi, int state, PacketType packetType, Map<AdvertisingDataType, byte[]> adTypes);
}
