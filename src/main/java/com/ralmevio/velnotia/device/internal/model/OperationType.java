package com.ralmevio.velnotia.device.internal.model;

/**
 * Operation of a GECP command: its value prefixes the id of the data in the command name.
 */
public enum OperationType {
	/**
	 * The value goes before the data id in a command name.
	 */
	READ("R"),
	WRITE("W");

	private String value;

	private OperationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
