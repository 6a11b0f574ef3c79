/*
 * End-device service for pipettes with five actions: setData is executed directly, while getData,
 * getEvents, getStatus and getError are event-driven subscriptions. A setData request must carry a
 * dataName naming a PipetteData constant and a dataValue accepted by DataHelper.checkDataValue;
 * run then queues the request with MessageManager and replies with dataValidation OK. Other action
 * names get a 404, and any exception inside run becomes a 500 error.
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
import com.ralmevio.velnotia.api.helpers.DataHelper;
import com.ralmevio.velnotia.api.managers.MessageManager;
import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * PipetteDataService service
 * 
 *
 */
public class PipetteDataServiceImpl implements EndDeviceService {

	/** Tag for logging */
	private static String TAG = PipetteDataServiceImpl.class.getSimpleName();

	/** Constants for Message Manager */
	public final static String GET_DATA_ACTION = "getData";
	public final static String SET_DATA_ACTION = "setData";
	public final static String GET_EVENTS_ACTION = "getEvents";
	public final static String GET_STATUS_ACTION = "getStatus";
	public final static String GET_ERROR_ACTION = "getError";

	/** Constants for data handling */
	public final static String DATA_NAME_KEY = "dataName";
	public final static String DATA_VALUE_KEY = "dataValue";

	public PipetteDataServiceImpl() {
	}

	/*
	 * EndDeviceService overridden methods
	 */

	@Override
	public List<DeviceMessage> run(final DeviceMessage deviceMessage) {
		List<DeviceMessage> deviceMessages;
		try {
			Log.i(TAG,"run deviceMessage="+deviceMessage);
			// Only setData is executed here; getData and the other subscription actions, if passed
			// to run, get a 404 like unknown names.
			if (SET_DATA_ACTION.equals(deviceMessage.getActionName())) {
				DeviceMessage message = setData(deviceMessage);
				deviceMessages = Arrays.asList(message);
			} else {
				DeviceMessage errorMessage = MessageHelper.createResponseError(
						deviceMessage, MessageLevel.FATAL, 404,
						"action not found");
				Log.w(TAG, "action not found : " + errorMessage);
				deviceMessages = Arrays.asList(errorMessage);
			}
		} catch (final Throwable t) {
			// t.getMessage() may be null, in which case the 500 error carries no text.
			Log.w(TAG, "following exception was thrown" + t);
			DeviceMessage errorMessage = MessageHelper.createResponseError(
					deviceMessage, MessageLevel.FATAL, 500, t.getMessage());
			deviceMessages = Arrays.asList(errorMessage);
		}

		return deviceMessages;
	}

	@Override
	public boolean hasAction(final String actionName) {
		// setData is accepted here but absent from getSubscriptionType's list, so it gets
		// NO_SUBSCRIPTION.
		return Arrays.asList(GET_DATA_ACTION, SET_DATA_ACTION, GET_EVENTS_ACTION, GET_STATUS_ACTION, GET_ERROR_ACTION).contains(
				actionName);
	}

	@Override
	public SubscriptionType getSubscriptionType(final String actionName) {
		return Arrays.asList(GET_DATA_ACTION, GET_EVENTS_ACTION, GET_STATUS_ACTION, GET_ERROR_ACTION).contains(actionName) ? SubscriptionType.EVENT_DRIVEN_SUBSCRIPTION
				: SubscriptionType.NO_SUBSCRIPTION;
	}

	@Override
	public long getPeriodInMillisecond(final String actionName,
			final Map<String, String> arguments) {
		return -1;
	}

	@Override
	public void checkActionArgumentsAvailability(String actionName, final MessageType messageType, final Map<String, String> arguments) throws CheckArgumentException {
		// Checks only setData requests: both keys must be present, the name must exactly match a
		// PipetteData constant (valueOf is case-sensitive), and the value must pass DataHelper's
		// check for that constant.
		if (SET_DATA_ACTION.equals(actionName) && messageType == MessageType.REQUEST) {
			String dataName = arguments.get(DATA_NAME_KEY);
			if (dataName == null) {
				throw new CheckArgumentException("arguments do not contain key " + DATA_NAME_KEY);
			}
			String dataValue = arguments.get(DATA_VALUE_KEY);
			if (dataValue == null) {
				throw new CheckArgumentException("arguments do not contain key " + DATA_VALUE_KEY);
			} 
			// check data value
			try {
				PipetteData pipetteData = PipetteData.valueOf(dataName);
				DataHelper.checkDataValue(pipetteData, dataValue);
			} catch (Throwable t) {
				Log.w(TAG, "following exception was thrown" + t);
				throw new CheckArgumentException("check arguments failed : " + t.getMessage());
			}
			
		}
	}

	@Override
	public boolean hasToSendEvent(String actionName, Map<String, String> oldValues, Map<String, String> newValues) {
		// True for every action, whatever the old and new value maps hold.
		return true;
	}

	/*
	 * Private
	 */

	private DeviceMessage setData(DeviceMessage request) throws Exception{

		// The response is built first, and dataValidation OK is set only once addRequest returns
		// without throwing; an exception from it reaches run and becomes a 500 error.
		DeviceMessage message = MessageHelper.createResponse(request);

		MessageManager.getInstance().addRequest(request);

		message.getValues().put("dataValidation", "OK");
		return message;
	}


}
