package com.ralmevio.eobject.ble.model;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. Settings of the dongle's serial port.
 */
public class SerialParams {

	private String port;
	private String name;
	private int timeout;
	private int baudRate;

	public void setPort(String port) {
		this.port = port;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	@Override
	public String toString() {
		return "SerialParams [port=" + port + ", name=" + name + ", timeout=" + timeout + ", baudRate=" + baudRate + "]";
	}
}
