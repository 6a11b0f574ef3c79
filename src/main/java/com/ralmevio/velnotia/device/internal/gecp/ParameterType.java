/*
 * Tells whether a parameter holds text or data.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public enum ParameterType {
	STRING,
	DATA;
}
