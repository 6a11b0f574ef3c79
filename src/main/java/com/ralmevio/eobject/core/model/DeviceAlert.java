package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.UUID;

/**
 * @see EObjectEntity
 */
public class DeviceAlert implements EObjectEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes; otherwise instances written by the old
	 * layout will fail to deserialize or will deserialize silently mismatched.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Alert id
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * Alert action
	 */
	private Action action;

	/**
	 * Alert Filter
	 */
	private String filter;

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
		// Same reference is equal, even when id is null.
		if (this == obj) {
			return true;
		}
		// A null id never equals anything but itself, so two unsaved alerts whose ids were cleared
		// are never merged in a set.
		if (obj == null || getClass() != obj.getClass() || id == null) {
			return false;
		}
		final DeviceAlert other = (DeviceAlert) obj;
		// Identity is the id alone; action, filter and the other fields play no part.
		return id.equals(other.getId());
	}

	/**
	 * @return action
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * @return filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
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
		final int prime = 31;
		int result = 1;
		// With result fixed at 1 this is 31 + id hash, and 31 when id is null, consistent with
		// equals.
		return prime * result + (id == null ? 0 : id.hashCode());
	}

	/**
	 * @param action
	 *            action value for assignment to field
	 */
	public void setAction(final Action action) {
		this.action = action;
	}

	/**
	 * @param filter
	 *            filter value for assignment to field
	 */
	public void setFilter(final String filter) {
		this.filter = filter;
	}

	/**
	 * @param id
	 *            id value for assignment to field
	 */
	public void setId(final String id) {
		this.id = id;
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
