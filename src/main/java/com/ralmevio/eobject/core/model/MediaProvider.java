package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Media provider used to send alerts.
 */
public class MediaProvider implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
