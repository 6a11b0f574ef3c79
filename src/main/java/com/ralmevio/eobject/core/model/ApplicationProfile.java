package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Application profile of a company.
 */
public class ApplicationProfile implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
