package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.TaskStatus;
import com.ralmevio.eobject.core.model.enums.TaskType;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Monitored task.
 * 
 * @see EObjectEntity
 */
public class MonitoredTask implements EObjectEntity, IPaginatedEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id = UUID.randomUUID().toString();
	private String owner;
	private TaskType type;
	private TaskStatus status;
	private String description;
	private Date creationDate;
	private Date startDate;
	private Company company;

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
		final MonitoredTask other = (MonitoredTask) obj;
		// Identity is the id only; status and dates may differ between equal tasks.
		return id.equals(other.getId());
	}

	/**
	 * Gets the company
	 * 
	 * @return the company
	 */
	public final Company getCompany() {
		return company;
	}

	/**
	 * Gets the creation date
	 * 
	 * @return the creation date
	 */
	public final Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Gets the description
	 * 
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getId() {
		return this.id;
	}

	/**
	 * Gets the owner
	 * 
	 * @return the owner
	 */
	public final String getOwner() {
		return owner;
	}

	/**
	 * Gets the start date
	 * 
	 * @return the start date
	 */
	public final Date getStartDate() {
		return startDate;
	}

	/**
	 * Gets the status
	 * 
	 * @return the status
	 */
	public final TaskStatus getStatus() {
		return status;
	}

	/**
	 * Gets the type
	 * 
	 * @return the type
	 */
	public final TaskType getType() {
		return type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Null id hashes to 0, matching equals.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Sets the company
	 * 
	 * @param company
	 *            the company to set
	 */
	public final void setCompany(final Company company) {
		this.company = company;
	}

	/**
	 * Sets the creation date
	 * 
	 * @param creationDate
	 *            the creation date to set
	 */
	public final void setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Sets the description
	 * 
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * Sets the id
	 * 
	 * @param id
	 *            the id to set
	 */
	public final void setId(final String id) {
		this.id = id;
	}

	/**
	 * Sets the owner
	 * 
	 * @param owner
	 *            the owner to set
	 */
	public final void setOwner(final String owner) {
		this.owner = owner;
	}

	/**
	 * Sets the start date
	 * 
	 * @param startDate
	 *            the start date to set
	 */
	public final void setStartDate(final Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Sets the status
	 * 
	 * @param status
	 *            the status to set
	 */
	public final void setStatus(final TaskStatus status) {
		this.status = status;
	}

	/**
	 * Sets the type
	 * 
	 * @param type
	 *            the type to set
	 */
	public final void setType(final TaskType type) {
		this.type = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Company is printed through its own toString; owner, type and dates are omitted.
		return "MonitoredTask [id=" + id + ", company=" + company + ", status=" + status + "]";
	}

}
