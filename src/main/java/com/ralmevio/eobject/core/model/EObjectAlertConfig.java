package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * AlertConfig business object.
 * 
 * @see EObjectEntity
 */
public class EObjectAlertConfig implements EObjectEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Alert id
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * Company
	 */
	private Company company;

	/**
	 * Label
	 */
	private String label;

	/**
	 * Alert mediaProviderConfig
	 */
	private MediaProviderConfig mediaProviderConfig;

	/**
	 * Alert template
	 */
	private Template template;

	/**
	 * Alert timeSlot
	 */
	private TimeSlot timeSlot;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Null id never equals another instance.
		if (obj == null || getClass() != obj.getClass() || id == null) {
			return false;
		}
		final EObjectAlertConfig other = (EObjectAlertConfig) obj;
		// Identity is the id only; label, company and the config fields are ignored.
		return id.equals(other.getId());
	}

	/**
	 * @return company
	 */
	public Company getCompany() {
		return company;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return mediaProviderConfig
	 */
	public MediaProviderConfig getMediaProviderConfig() {
		return mediaProviderConfig;
	}

	/**
	 * @return template
	 */
	public Template getTemplate() {
		return template;
	}

	/**
	 * @return timeSlot
	 */
	public TimeSlot getTimeSlot() {
		return timeSlot;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Null id hashes to 0, matching equals, which treats id as the sole identity.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * @param company
	 *            company value for assignment to field
	 */
	public void setCompany(final Company company) {
		this.company = company;
	}

	/**
	 * @param id
	 *            id value for assignment to field
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @param label
	 *            label value for assignment to field
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * @param mediaProviderConfig
	 *            mediaProviderConfig value for assignment to field
	 */
	public void setMediaProviderConfig(final MediaProviderConfig mediaProviderConfig) {
		this.mediaProviderConfig = mediaProviderConfig;
	}

	/**
	 * @param template
	 *            template value for assignment to field
	 */
	public void setTemplate(final Template template) {
		this.template = template;
	}

	/**
	 * @param timeSlot
	 *            timeSlot value for assignment to field
	 */
	public void setTimeSlot(final TimeSlot timeSlot) {
		this.timeSlot = timeSlot;
	}

}
