package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Attribute of a device waiting to be applied.
 */
public class PendingAttribute implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
