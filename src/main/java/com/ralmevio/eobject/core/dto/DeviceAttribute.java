package com.ralmevio.eobject.core.dto;

import java.io.Serializable;

/**
 * Attribute of a device, as exchanged with the platform.
 */
public class DeviceAttribute implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
