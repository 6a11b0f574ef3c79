package com.ralmevio.eobject.ble.bgapi.managers.gap;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Connection settings.
 */
public class ConnectionParams {

	private int intervalMin;
	private int intervalMax;
	private int timeout;
	private int latency;

	public void setIntervalMin(int intervalMin) {
		this.intervalMin = intervalMin;
	}

	public void setIntervalMax(int intervalMax) {
		this.intervalMax = intervalMax;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}
}
