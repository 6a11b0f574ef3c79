/*
 * End-device service advertising getData and getStatus as event-driven subscription actions, with
 * no period and no argument checks. run answers every request with a FATAL 404 action-not-found
 * error, and every pair of old and new values is reported as needing an event.
 */
package com.ralmevio.velnotia.api.services;

import android.util.Log;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.services.EndDeviceService;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * AlbyDataService service
 * 
 *
 */
public class AlbyDataServiceImpl implements EndDeviceService {

	/** Tag for logging */
	private static String TAG = AlbyDataServiceImpl.class.getSimpleName();

	/** Constants for Message Manager */
	public final static String GET_DATA_ACTION = "getData";
	public final static String GET_STATUS_ACTION = "getStatus";

	@Override
	public List<DeviceMessage> run(final DeviceMessage deviceMessage) {
		List<DeviceMessage> deviceMessages;
		try {
			// No action is dispatched here: whatever the action name, the reply is a FATAL 404
			// error built from the request.
			final DeviceMessage errorMessage = MessageHelper.createResponseError(deviceMessage, MessageLevel.FATAL, 404, "action not found");
			Log.w(TAG, "action not found : " + errorMessage);
			deviceMessages = Arrays.asList(errorMessage);
			
		} catch (final Throwable t) {
			Log.w(TAG, "following exception was thrown" + t);
			final DeviceMessage errorMessage = MessageHelper.createResponseError(deviceMessage, MessageLevel.FATAL, 500, t.getMessage());
			deviceMessages = Arrays.asList(errorMessage);
		}

		return deviceMessages;
	}

	@Override
	public boolean hasAction(final String actionName) {
		// The same two actions are the ones getSubscriptionType marks event-driven; any other
		// name, including null, is unknown.
		return Arrays.asList(GET_DATA_ACTION, GET_STATUS_ACTION).contains(actionName);
	}

	@Override
	public SubscriptionType getSubscriptionType(final String actionName) {
		return Arrays.asList(GET_DATA_ACTION, GET_STATUS_ACTION).contains(actionName) ? SubscriptionType.EVENT_DRIVEN_SUBSCRIPTION : SubscriptionType.NO_SUBSCRIPTION;
	}

	@Override
	public long getPeriodInMillisecond(final String actionName, final Map<String, String> arguments) {
		// -1 is returned for every action, as these actions are event-driven rather than periodic.
		return -1;
	}

	@Override
	public void checkActionArgumentsAvailability(final String actionName, final MessageType messageType, final Map<String, String> arguments) throws CheckArgumentException {

	}

	@Override
	public boolean hasToSendEvent(final String actionName, final Map<String, String> oldValues, final Map<String, String> newValues) {
		// True for every action, whatever the old and new value maps hold.
		return true;
	}

}
