package com.ralmevio.eobject.ble.bgapi.managers.gap;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls.
 */
public enum ScanActivity {
	PASSIVE, ACTIVE
}
