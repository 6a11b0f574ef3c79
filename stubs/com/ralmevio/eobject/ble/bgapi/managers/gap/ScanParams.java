package com.ralmevio.eobject.ble.bgapi.managers.gap;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Scan settings.
 */
public class ScanParams {

	private int scanInterval;
	private int scanWindow;
	private ScanActivity scanActivity;

	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}

	public void setScanWindow(int scanWindow) {
		this.scanWindow = scanWindow;
	}

	public void setScanActivity(ScanActivity scanActivity) {
		this.scanActivity = scanActivity;
	}
}
