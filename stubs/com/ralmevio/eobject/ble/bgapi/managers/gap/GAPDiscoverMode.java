package com.ralmevio.eobject.ble.bgapi.managers.gap;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls.
 */
public enum GAPDiscoverMode {
	GAP_DISCOVER_LIMITED, GAP_DISCOVER_GENERIC, GAP_DISCOVER_OBSERVATION
}
