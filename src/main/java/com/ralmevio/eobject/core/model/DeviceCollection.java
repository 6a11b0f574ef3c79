package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * DeviceCollection business object.
 * 
 * @see EObjectEntity
 */
public class DeviceCollection implements EObjectEntity, IPaginatedEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String label;

	private Company company;

	private Set<Gateway> gateways = new HashSet<Gateway>();

	/**
	 * Before removing the current DeviceCollection
	 */
	public void beforeRemove() {
		// Remove gateways ref
		for (final Gateway gateway : gateways) {
			// The gateways hold this collection in their own sets, so each back-reference is
			// dropped first; otherwise the gateways keep pointing at a removed collection.
			gateway.getDeviceCollections().remove(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Null id is never equal to another instance, though getId would assign one on first call.
		if (obj == null || getClass() != obj.getClass() || id == null) {
			return false;
		}
		final DeviceCollection other = (DeviceCollection) obj;
		return id.equals(other.getId());
	}

	/**
	 * Get company of device collection.
	 * 
	 * @return company
	 */
	public final Company getCompany() {
		return company;
	}

	/**
	 * Get gateways of device collection.
	 * 
	 * @return gateways
	 */
	public final Set<Gateway> getGateways() {
		return gateways;
	}

	/**
	 * Get id of device collection.
	 * 
	 * @return id
	 */
	@Override
	public final String getId() {
		// Lazily assigns a random id, so reading the id mutates the object and changes its hash
		// afterwards.
		if (this.id == null) {
			this.id = UUID.randomUUID().toString();
		}
		return this.id;
	}

	/**
	 * Get label of device collection.
	 * 
	 * @return label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// A null id yields the identity hash, stable until an id is set or read, so call initId
		// before adding an instance to a hash set.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * Initialize the id of device collection if it does not exist
	 */
	public void initId() {
		// Idempotent: an existing id is kept.
		if (this.id == null) {
			this.id = UUID.randomUUID().toString();
		}
	}

	/**
	 * Set company of device collection.
	 * 
	 * @param company
	 *            value for assignment to field
	 */
	public final void setCompany(final Company company) {
		this.company = company;
	}

	/**
	 * Set gateways of device collection.
	 * 
	 * @param gateways
	 *            value for assignment to field
	 */
	public final void setGateways(final Set<Gateway> gateways) {
		this.gateways = gateways;
	}

	/**
	 * Set id of device collection.
	 * 
	 * @param id
	 *            value for assignment to field
	 */
	public final void setId(final String id) {
		this.id = id;
	}

	/**
	 * Set label of device collection.
	 * 
	 * @param label
	 *            value for assignment to field
	 */
	public final void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DeviceCollection [id=" + id + ", label=" + label + ", company=" + company
				+ "]";
	}

}
