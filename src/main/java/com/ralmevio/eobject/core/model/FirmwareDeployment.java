package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * @see EObjectEntity
 */
public class FirmwareDeployment implements EObjectEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Firmware deployment id
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * Firmware release
	 */
	private FirmwareRelease firmwareRelease;

	/**
	 * Firmware deployment status
	 */
	private String status;

	/**
	 * Firmware deployment date
	 */
	private Date date;

	/**
	 * Firmware Device
	 */
	private AbstractDevice device;

	/**
	 * @return serialVersionUID
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof, unlike getClass in sibling entities, lets subclasses compare equal by id.
		if (!(obj instanceof FirmwareDeployment)) {
			return false;
		}
		final FirmwareDeployment other = (FirmwareDeployment) obj;
		// Two instances with null ids are equal here, unlike the other entities.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * @return date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return device
	 */
	public AbstractDevice getDevice() {
		return device;
	}

	/**
	 * @return firmwareRelease
	 */
	public FirmwareRelease getFirmwareRelease() {
		return firmwareRelease;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 + id hash, or 31 for a null id.
		return prime * result + (id == null ? 0 : id.hashCode());
	}

	/**
	 * @param date
	 *            date value for assignment to field
	 */
	public void setDate(final Date date) {
		this.date = date;
	}

	/**
	 * @param firmwareRelease
	 *            firmwareRelease value for assignment to field
	 */
	public void setFirmwareRelease(final FirmwareRelease firmwareRelease) {
		this.firmwareRelease = firmwareRelease;
	}

	/**
	 * @param device
	 *            device value for assignment to field
	 */
	public void setFk_device_id(final AbstractDevice device) {
		// Sets the device field despite the column-like name.
		this.device = device;
	}

	/**
	 * @param id
	 *            id value for assignment to field
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param status
	 *            status value for assignment to field
	 */
	public void setStatus(final String status) {
		this.status = status;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Throws NullPointerException if device or firmwareRelease is null.
		return "FirmwareDeployment[id=" + id + ", status=" + status + ", date=" + date
				+ ", device=" + device.getId() + ", firmwareRelease="
				+ firmwareRelease.getId() + "]";
	}

}
