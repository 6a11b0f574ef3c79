/*
 * Round-trips a DeviceMessage through MessageHelper's JSON and then builds an error response from
 * the copy.
 */
package com.ralmevio.eobject.device.api;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class MessageHelperTest {

	@Test
	public void messageSurvivesJsonAndErrorAnswersTheSameRequest() {
		DeviceMessage request = new DeviceMessage();
		request.setDeviceId("gw1");
		request.setServiceName("notification");
		request.setActionName("heartBeat");
		request.setRequestId("r1");
		request.setType(MessageType.SUBSCRIPTION);
		request.setLevel(MessageLevel.FATAL);
		// A fixed millisecond date, so that Date equality proves the exact value survives JSON.
		request.setDate(new Date(1577934245000L));
		request.getValues().put("period", "60");

		DeviceMessage copy = MessageHelper.fromJson(MessageHelper.toJson(request));
		assertEquals("60", copy.getValues().get("period"));
		assertEquals(MessageType.SUBSCRIPTION, copy.getType());
		assertEquals(MessageLevel.FATAL, copy.getLevel());
		assertEquals(request.getDate(), copy.getDate());

		// The error response keeps the requestId and actionName, becomes a RESPONSE, and stores
		// the code as the string "404" under error_code and the text under error_msg.
		DeviceMessage error = MessageHelper.createResponseError(copy, MessageLevel.FATAL, 404, "action not found");
		assertEquals("r1", error.getRequestId());
		assertEquals("heartBeat", error.getActionName());
		assertEquals(MessageType.RESPONSE, error.getType());
		assertEquals("404", error.getValues().get("error_code"));
		assertEquals("action not found", error.getValues().get("error_msg"));
	}
}
