package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * User of a company.
 */
public class User implements Serializable {

	/**
	 * Version id kept fixed; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;
}
