/*
 * Gateway service for the firmwareUpdate action. checkActionArgumentsAvailability requires
 * imageURL and updateMode arguments on request messages; run passes the request to update, which
 * finds the end device named by endDeviceId on the gateway and asks DownloadManager to download
 * the image for that device's model and firmware name. Success answers firmwareValidation OK; an
 * unlisted device or any other exception becomes a FATAL 500 error, and an unknown action a 404.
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
import com.ralmevio.velnotia.api.managers.DownloadManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Update service
 * 
 *
 */
public class PipetteUpdateServiceImpl implements GatewayService {

	/** Tag for logging */
	private static String TAG = PipetteUpdateServiceImpl.class.getSimpleName();

	/** Constants for Message Manager */
	public final static String FIRMWARE_UPDATE_ACTION = "firmwareUpdate";
	/** IMAGE_URL arguments */
	public final static String IMAGE_URL_KEY = "imageURL";
	/** UPDATE_MODE arguments */
	public final static String UPDATE_MODE_KEY = "updateMode";

	public PipetteUpdateServiceImpl() {
	}

	/*
	 * GatewayService overridden methods
	 */

	@Override
	public List<DeviceMessage> run(final DeviceMessage deviceMessage) {
		Log.i(TAG, "run = " + deviceMessage);
		List<DeviceMessage> deviceMessages;
		try {
			// Exceptions from update, including the unlisted-device case, are caught below and
			// carry their message into the 500 error.
			if (FIRMWARE_UPDATE_ACTION.equals(deviceMessage.getActionName())) {
				DeviceMessage message = update(deviceMessage);
				deviceMessages = Arrays.asList(message);
			} else {
				DeviceMessage errorMessage = MessageHelper.createResponseError(
						deviceMessage, MessageLevel.FATAL, 404,
						"action not found");
				Log.e(TAG, "action not found : " + errorMessage);
				deviceMessages = Arrays.asList(errorMessage);
			}
		} catch (final Throwable t) {
			Log.w(TAG, "following exception was thrown" + t);
			DeviceMessage errorMessage = MessageHelper.createResponseError(
					deviceMessage, MessageLevel.FATAL, 500, t.getMessage());
			deviceMessages = Arrays.asList(errorMessage);
		}

		return deviceMessages;
	}

	@Override
	public boolean hasAction(final String actionName) {
		Log.i(TAG, "hasAction = " + actionName);
		// Single-element list lookup: only the exact string firmwareUpdate matches.
		return Arrays.asList(FIRMWARE_UPDATE_ACTION).contains(actionName);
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
	public void checkActionArgumentsAvailability(String actionName,
			final MessageType messageType,
			final Map<String, String> arguments)
					throws CheckArgumentException {
		Log.i(TAG, "checkActionArgumentsAvailability= " + actionName);
		// Only the presence of both keys is checked on request messages; their values are not
		// validated here.
		if (FIRMWARE_UPDATE_ACTION.equals(actionName)
				&& messageType == MessageType.REQUEST) {
			String imageURL = arguments.get(IMAGE_URL_KEY);
			if (imageURL == null) {
				throw new CheckArgumentException(
						"arguments do not contain key " + IMAGE_URL_KEY);
			}
			String updateMode = arguments.get(UPDATE_MODE_KEY);
			if (updateMode == null) {
				throw new CheckArgumentException(
						"arguments do not contain key " + UPDATE_MODE_KEY);
			}
		}
	}

	@Override
	public boolean hasToSendEvent(String actionName,
			Map<String, String> oldValues, Map<String, String> newValues) {
		// not possible 
		return false;
	}

	/*
	 * Private
	 */

	private DeviceMessage update(DeviceMessage request) throws Exception {
		Log.i(TAG, "update request= " + request);
		Gateway epdUpd = GatewayManager.getInstance().getGateway();

		// A null id matches no device, since equals(null) is false, and leads to the not-connected
		// exception below.
		String sourceId = (String) request.getValues().get("endDeviceId");
		// check if the sourceId is referenced
		Iterator<EndDevice> i = epdUpd.getDevices().iterator();
		EndDevice endDevice = null;
		// The scan does not stop early, so with duplicate ids the last matching device is kept.
		while (i.hasNext()) {
			EndDevice ed = i.next();
			if (ed.getId().equals(sourceId)) {
				endDevice = ed;
			}
		}

		// Unlike deleteEndDevice, a device missing from the gateway list is an error here: the
		// image is only fetched for a listed device.
		if (endDevice == null) {
			throw new Exception("endDevice is not connected " + sourceId);
		}

		// call download service
		String imageURL = (String) request.getValues().get(IMAGE_URL_KEY);
		// The found device's model and firmware names are passed with an empty final argument; if
		// downloadFile throws, no response is built and run reports a 500.
		DownloadManager.getInstance().downloadFile(imageURL,
				endDevice.getModelName(), endDevice.getFirmwareName(), "");

		DeviceMessage message = MessageHelper.createResponse(request);

		// Set only once downloadFile has returned without throwing.
		message.getValues().put("firmwareValidation", "OK");
		return message;
	}

}
