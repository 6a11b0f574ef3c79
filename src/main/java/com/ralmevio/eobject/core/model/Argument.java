package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * Argument of an action.
 */
public class Argument implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Owning action; not serialized, to avoid a cycle.
	 */
	private transient Action action;

	/**
	 * Set again after deserialization, since the transient link comes back null.
	 */
	public void setAction(Action action) {
		this.action = action;
	}
}
