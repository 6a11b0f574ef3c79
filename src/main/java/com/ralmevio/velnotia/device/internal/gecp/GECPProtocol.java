/*
 * Sends a named command with optional parameters and returns the parameters of the reply.
 */
package com.ralmevio.velnotia.device.internal.gecp;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

import java.util.List;

public interface GECPProtocol {

	public List<MessageParameter> sendCmd(MessageParameter msgName, MessageParameter...parameters) throws DeviceAPIException;
	
}
