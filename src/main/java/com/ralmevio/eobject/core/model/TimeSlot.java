package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Time slot of an alert.
 */
public class TimeSlot implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
