/*
 * A serializable firmware entity with an id, a name, a device model and a set of releases. Only
 * getters are declared.
 */
package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Firmware of a device model, with its releases.
 */
public class Firmware implements EObjectEntity, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String model;

	/**
	 * The set starts empty, and getReleases returns this same set, so changes made through the
	 * getter change the firmware itself.
	 */
	private Set<FirmwareRelease> releases = new HashSet<FirmwareRelease>();

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getModel() {
		return model;
	}

	public Set<FirmwareRelease> getReleases() {
		return releases;
	}
}
