package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * @see EObjectEntity
 */
public class FirmwareRelease implements EObjectEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Firmware release id
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * Firmware release dateUpload
	 */
	private Date dateUpload;

	/**
	 * Firmware release severity
	 */
	private String severity;

	/**
	 * Firmware release url
	 */
	private String url;

	/**
	 * Firmware release version
	 */
	private String version;

	/**
	 * Firmware
	 */
	private Firmware firmware;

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
		// Subclasses also pass, so equality relies on id alone.
		if (!(obj instanceof FirmwareRelease)) {
			return false;
		}
		final FirmwareRelease other = (FirmwareRelease) obj;
		// Null ids on both sides count as equal.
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
	 * @return dateUpload
	 */
	public Date getDateUpload() {
		return dateUpload;
	}

	/**
	 * @return firmware
	 */
	public Firmware getFirmware() {
		return firmware;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return severity
	 */
	public String getSeverity() {
		return severity;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 31 + id hash; 31 when id is null.
		return prime * result + (id == null ? 0 : id.hashCode());
	}

	/**
	 * @param dateUpload
	 *            dateUpload value for assignment to field
	 */
	public void setDateUpload(final Date dateUpload) {
		this.dateUpload = dateUpload;
	}

	/**
	 * @param firmware
	 *            firmware value for assignment to field
	 */
	public void setFirmware(final Firmware firmware) {
		this.firmware = firmware;
	}

	/**
	 * @param id
	 *            id value for assignment to field
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param severity
	 *            severity value for assignment to field
	 */
	public void setSeverity(final String severity) {
		this.severity = severity;
	}

	/**
	 * @param url
	 *            url value for assignment to field
	 */
	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * @param version
	 *            version value for assignment to field
	 */
	public void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Appends the whole firmware object, so its own toString output is nested here.
		return "FirmwareRelease[id=" + id + ", date_upload=" + dateUpload + ", severity="
				+ severity + ", url=" + url + ", version=" + version + ", firmware="
				+ firmware + "]";
	}

}
