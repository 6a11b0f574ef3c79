/*
 * Gateway service for the single deleteEndDevice action, whose request must carry an endDeviceId
 * argument. run dispatches that action to deleteEndDevice, which scans the gateway's end devices:
 * if one with that id is still listed the reply is a FATAL 500 "device connected" error, otherwise
 * a success response echoing the request values. No subscription, period or events are offered.
 */
package com.ralmevio.velnotia.api.services;

import android.util.Log;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.services.GatewayService;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class manages a deleteEndDevice action for GatewayService
 * 
 *
 */
public class ManageEndDeviceServiceImpl implements GatewayService {

	/** Tag for logging */
	private static final String TAG = ManageEndDeviceServiceImpl.class
			.getSimpleName();

	private static final String DELETE_END_DEVICE_ACTION = "deleteEndDevice";

	public ManageEndDeviceServiceImpl() {
	}

	/*
	 * GatewayService overridden methods
	 */

	@Override
	public List<DeviceMessage> run(final DeviceMessage message) {
		final List<DeviceMessage> deviceMessages;
		// Other action names get a single FATAL 404 error instead of an exception.
		if (DELETE_END_DEVICE_ACTION.equals(message.getActionName())) {
			deviceMessages = Arrays.asList(deleteEndDevice(message));
		} else {
			DeviceMessage errorMessage = MessageHelper.createResponseError(
					message, MessageLevel.FATAL, 404, "action not found");
			Log.e(TAG, "action not found : " + errorMessage);
			deviceMessages = Arrays.asList(errorMessage);
		}

		return deviceMessages;
	}

	@Override
	public SubscriptionType getSubscriptionType(final String actionName) {
		return SubscriptionType.NO_SUBSCRIPTION;
	}

	@Override
	public long getPeriodInMillisecond(final String actionName,
			final Map<String, String> arguments) {
		return -1;
	}

	@Override
	public boolean hasToSendEvent(String actionName,
			Map<String, String> oldValues, Map<String, String> newValues) {
		return false;
	}

	@Override
	public void checkActionArgumentsAvailability(String actionName,
			final MessageType messageType,
			final Map<String, String> arguments)
			throws CheckArgumentException {
		// Only request messages for this action are checked, and only for the presence of
		// endDeviceId, not its value or whether such a device exists.
		if (DELETE_END_DEVICE_ACTION.equals(actionName)
				&& messageType == MessageType.REQUEST) {
			String endDeviceId = arguments
					.get("endDeviceId");
			if (endDeviceId == null) {
				throw new CheckArgumentException(
						"arguments do not contain key endDeviceId");
			}
		}
	}

	@Override
	public boolean hasAction(final String actionName) {
		return DELETE_END_DEVICE_ACTION.equals(actionName);
	}

	/*
	 * Private
	 */

	private DeviceMessage deleteEndDevice(DeviceMessage request) {

		DeviceMessage message;

		try {

			Log.i(TAG, "deleteEndDevice action deleteEndDevice");

			// The id is read from the request's values map and cast to String; a non-string value
			// throws ClassCastException, caught below as a 500 error.
			String endDeviceId = (String) request.getValues().get(
					"endDeviceId");
			Gateway epdUpd = GatewayManager.getInstance().getGateway();
			Iterator<EndDevice> i = epdUpd.getDevices().iterator();
			EndDevice endDevice = null;
			// The loop does not stop at the first match, so with duplicate ids the last matching
			// device is kept; a device with a null id throws NullPointerException, reported as a
			// 500 error.
			while (i.hasNext()) {
				EndDevice ed = i.next();
				if (ed.getId().equals(endDeviceId)) {
					endDevice = ed;
				}
			}

			// Finding the id among the gateway's devices counts as still connected, so the
			// deletion is refused; only an id that is not listed succeeds.
			if (endDevice != null) {
				// if the device is still connected then return an error
				message = MessageHelper.createResponseError(request,
						MessageLevel.FATAL, 500, "device connected");
			} else {
				message = MessageHelper.createResponse(request);
				// The success response echoes every request value, including endDeviceId, back to
				// the caller.
				message.getValues().putAll(request.getValues());
			}

		} catch (Throwable t) {
			Log.e(TAG, "following exception was thrown" + t);
			message = MessageHelper.createResponseError(request,
					MessageLevel.FATAL, 500, t.toString());
		}

		return message;
	}
}
