package com.ralmevio.eobject.ble.enums;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Types of the advertising data.
 */
public enum AdvertisingDataType {
	INCOMPLETE_LIST_16BIT_SERVICE_IDS, COMPLETE_LIST_16BIT_SERVICE_IDS, INCOMPLETE_LIST_32BIT_SERVICE_IDS,
	COMPLETE_LIST_32BIT_SERVICE_IDS, INCOMPLETE_LIST_128BIT_SERVICE_IDS, COMPLETE_LIST_128BIT_SERVICE_IDS,
	COMPLETE_LOCAL_NAME, MANUFACTURER_SPECIFIC_DATA
}
