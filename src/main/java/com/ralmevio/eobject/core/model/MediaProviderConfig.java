package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * MediaProviderConfig business object.
 * 
 * @see EObjectEntity
 */
public class MediaProviderConfig implements EObjectEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * MediaProviderConfig id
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
	 * Config map
	 */
	private Map<String, String> config;

	/**
	 * Media provider
	 */
	private MediaProvider mediaProvider;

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
		final MediaProviderConfig other = (MediaProviderConfig) obj;
		// Identity is the id only; label, company, config and provider are ignored.
		return id.equals(other.getId());
	}

	/**
	 * @return company
	 */
	public Company getCompany() {
		return company;
	}

	/**
	 * @return config
	 */
	public Map<String, String> getConfig() {
		// Returns the live map, so callers' changes affect this config; may be null if never set.
		return config;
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
	 * @return mediaProvider
	 */
	public MediaProvider getMediaProvider() {
		return mediaProvider;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Null id hashes to 0, consistent with equals.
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
	 * @param config
	 *            config value for assignment to field
	 */
	public void setConfig(final Map<String, String> config) {
		this.config = config;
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
	 * @param mediaProvider
	 *            mediaProvider value for assignment to field
	 */
	public void setMediaProvider(final MediaProvider mediaProvider) {
		this.mediaProvider = mediaProvider;
	}

}
