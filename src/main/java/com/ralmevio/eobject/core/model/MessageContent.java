package com.ralmevio.eobject.core.model;

import java.io.Serializable;

/**
 * One named value of a message.
 */
public class MessageContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Owning message; not serialized, to avoid a cycle.
	 */
	private transient Message message;

	private String name;

	private String value;

	/**
	 * Set again after deserialization, since the transient owner comes back null.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
