/*
 * Text message parameter whose type is always STRING. It returns the string exactly as given, null
 * included.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public class StringParameter implements MessageParameter {

	private String data;

	public StringParameter(String data) {
		this.data = data;
	}

	@Override
	public String getData() {
		return data;
	}

	@Override
	public ParameterType getType() {
		return ParameterType.STRING;
	}

	@Override
	public String toString() {
		return "StringParameter [data=" + data + "]";
	}
}
