/*
 * One message field that exposes its value and its kind.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public interface MessageParameter {

	public Object getData();
	
	public ParameterType getType();
	
}
