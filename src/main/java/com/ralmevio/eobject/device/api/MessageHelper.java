package com.ralmevio.eobject.device.api;

import java.util.Date;
import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds responses and converts messages to and from JSON.
 */
public final class MessageHelper {

	/**
	 * Same date format as the agent's persisted messages and subscriptions.
	 */
	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

	private MessageHelper() {
	}

	/**
	 * Creates the response to a message: same device, service, action and request id.
	 */
	public static DeviceMessage createResponse(DeviceMessage request) {
		// Only routing fields and the request id are copied, so validity and steps keep their
		// defaults.
		DeviceMessage response = new DeviceMessage();
		response.setDeviceId(request.getDeviceId());
		response.setServiceName(request.getServiceName());
		response.setActionName(request.getActionName());
		response.setRequestId(request.getRequestId());
		response.setType(MessageType.RESPONSE);
		response.setLevel(MessageLevel.INFO);
		response.setDate(new Date());
		// A fresh map is used, so the request's values are never carried into the response.
		response.setValues(new HashMap<String, String>());
		return response;
	}

	/**
	 * Creates an error response carrying the error code and message.
	 */
	public static DeviceMessage createResponseError(DeviceMessage request, MessageLevel level, int errorCode,
			String errorMessage) {
		DeviceMessage response = createResponse(request);
		response.setLevel(level);
		// Values hold only strings, so a code of 404 is stored as "404".
		response.getValues().put("error_code", String.valueOf(errorCode));
		response.getValues().put("error_msg", errorMessage);
		return response;
	}

	public static String toJson(DeviceMessage message) {
		return GSON.toJson(message, DeviceMessage.class);
	}

	public static DeviceMessage fromJson(String json) {
		return GSON.fromJson(json, DeviceMessage.class);
	}
}
