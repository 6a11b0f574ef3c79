package com.ralmevio.eobject.ble.enums;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Types of the advertising packets.
 */
public enum PacketType {
	CONNECTABLE_ADVERTISEMENT, SCAN_RESPONSE
}
