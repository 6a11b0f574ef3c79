package com.ralmevio.velnotia.device.api.model.ble;

/**
 * Advertising info and status of a device that is exposed in its Advertisement
 * packet.
 * 
 */
public class AdvertisingInfo {

	/**
	 * Fields are set only by the constructor and have no setters, so an instance is fixed once
	 * built.
	 */
	private StatusErrorSystem statusErrorSystem;
	private int protocolVersion;
	private String serialNumber;

	/**
	 * 
	 * @param statusErrorSystem
	 *            the status and errors of the device.
	 * @param protocolVersion
	 *            the protocol version.
	 * @param serialNumber
	 *            the serial number.
	 */
	public AdvertisingInfo(StatusErrorSystem statusErrorSystem, int protocolVersion, String serialNumber) {
		// The status object is stored by reference; later changes through its setters show through
		// this instance.
		this.statusErrorSystem = statusErrorSystem;
		this.protocolVersion = protocolVersion;
		this.serialNumber = serialNumber;
	}

	/**
	 * Returns the system status error.
	 * 
	 * @return the errors and status of the device.
	 */
	public StatusErrorSystem getStatusErrorSystem() {
		return statusErrorSystem;
	}

	/**
	 * Returns the protocol version found in the advertising packet.
	 * 
	 * @return the protocol version.
	 */
	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Returns the serial number of the detected device.
	 * 
	 * @return the serial number string.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public String toString() {
		// Includes the nested status through its own toString, or "null" when none was given.
		return "AdvertisingInfo [statusErrorSystem=" + statusErrorSystem + ", protocolVersion=" + protocolVersion
				+ ", serialNumber=" + serialNumber + "]";
	}
}
