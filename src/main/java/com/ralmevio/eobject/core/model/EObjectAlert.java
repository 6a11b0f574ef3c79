package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Alert of the platform.
 */
public class EObjectAlert implements Serializable {

	private static final long serialVersionUID = 1L;
}
