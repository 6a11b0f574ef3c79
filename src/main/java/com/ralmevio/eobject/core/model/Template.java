package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Template of an alert.
 */
public class Template implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
