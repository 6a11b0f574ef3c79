/*
 * Wraps a byte array as a message parameter of type DATA; the array passed in is kept and returned
 * as is, not copied.
 */
package com.ralmevio.velnotia.device.internal.gecp;

import java.util.Arrays;

public class DataParameter implements MessageParameter {
	private byte[] data;

	public DataParameter(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public ParameterType getType() {
		return ParameterType.DATA;
	}

	@Override
	public String toString() {
		return "DataParameter [data=" + Arrays.toString(data) + "]";
	}
}
