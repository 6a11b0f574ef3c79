/*
 * Gateway service answering the heartBeat action with a snapshot of the device's OS build
 * properties and current Wi-Fi connection. The action is a periodic subscription:
 * checkActionArgumentsAvailability requires a positive integer period in seconds on subscription
 * and renewal messages, getPeriodInMillisecond turns it into milliseconds, and each run builds a
 * fresh response. Any other action name gets a 404 error from run.
 */
package com.ralmevio.velnotia.api.services;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.ralmevio.eobject.backend.core.exception.CheckArgumentException;
import com.ralmevio.eobject.backend.core.services.GatewayService;
import com.ralmevio.eobject.backend.core.subscription.SubscriptionType;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;
import com.ralmevio.velnotia.api.managers.ContextManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Heartbeat service for the gateway
 * 
 *
 */
public class HeartbeatServiceImpl implements GatewayService {

	/** Tag for logging */
	private static final String TAG = HeartbeatServiceImpl.class
			.getSimpleName();

	/** Message Manager Actions */
	private static final String HEARTBEAT_ACTION = "heartBeat";

	public HeartbeatServiceImpl() {
	}

	/*
	 * GatewayService overridden methods
	 */

	@Override
	public List<DeviceMessage> run(DeviceMessage deviceMessage) {

		Log.i(TAG, "heartBeat run");

		List<DeviceMessage> deviceMessages;
		// Only heartBeat is served; any other action yields a single FATAL 404 error message
		// rather than an exception.
		if (HEARTBEAT_ACTION.equals(deviceMessage.getActionName())) {
			deviceMessages = Arrays.asList(heartBeat(deviceMessage));
		} else {
			DeviceMessage errorMessage = MessageHelper.createResponseError(
					deviceMessage, MessageLevel.FATAL, 404,
					"action not found");
			Log.e(TAG, "run exception: " + errorMessage);
			deviceMessages = Arrays.asList(errorMessage);
		}
		return deviceMessages;
	}

	@Override
	public boolean hasAction(final String actionName) {
		return HEARTBEAT_ACTION.equals(actionName);
	}

	@Override
	public SubscriptionType getSubscriptionType(final String actionName) {
		Log.i(TAG, "heartBeat getSubscriptionType");
		return HEARTBEAT_ACTION.equals(actionName) ? SubscriptionType.PERIODIC_SUBSCRIPTION
				: SubscriptionType.NO_SUBSCRIPTION;
	}

	@Override
	public long getPeriodInMillisecond(final String actionName,
			final Map<String, String> arguments) {
		long milli = -1;
		// The period is expected to have passed checkActionArgumentsAvailability; e.g. period "30"
		// gives 30 * 1000 = 30000 ms, while a missing or non-numeric period throws
		// NumberFormatException here.
		if (HEARTBEAT_ACTION.equals(actionName)) {
			String periodInString = arguments.get("period");
			int seconds = Integer.parseInt(periodInString);
			milli = seconds * 1000;
		} else {
			Log.w(TAG, "action does not support periodic subscription"
					+ actionName);
		}
		return milli;
	}

	@Override
	public boolean hasToSendEvent(String actionName,
			Map<String, String> oldValues, Map<String, String> newValues) {
		// does not make sense in this case
		// cf getPeriodInMillisecond
		return false;
	}

	@Override
	public void checkActionArgumentsAvailability(String actionName,
			final MessageType messageType,
			final Map<String, String> arguments)
			throws CheckArgumentException {
		// Arguments are checked only on subscription and renewal messages; a plain heartBeat
		// request needs no period.
		if (Arrays.asList(MessageType.SUBSCRIPTION, MessageType.RENEWAL)
				.contains(messageType)) {
			if (HEARTBEAT_ACTION.equals(actionName)) {
				// period must be positive
				String period = arguments.get("period");
				if (period == null) {
					throw new CheckArgumentException(
							"the argument period is required");
				}
				try {
					int periodInSecond = Integer.parseInt(period);
					// Zero or negative values such as "0" or "-5" are rejected here, while "abc"
					// or "1.5" fail parsing and are reported by the catch below as not a positive
					// integer.
					if (periodInSecond <= 0) {
						throw new CheckArgumentException("the value " + period
								+ " of argument period is not available : it must be positive");
					}
				} catch (NumberFormatException e) {
					throw new CheckArgumentException("the value " + period
							+ " of argument period is not available : it must be a positive integer");
				}
			}
		}
	}

	/*
	 * Private
	 */

	private DeviceMessage heartBeat(DeviceMessage request) {
		Log.i(TAG, "heartBeat request=" + request);
		// All values are strings: RSSI is converted with Integer.toString, while the Build fields
		// and the os.version system property are stored as read.
		DeviceMessage response = MessageHelper.createResponse(request);
		// information gathering
		response.getValues().put("osversion",
				System.getProperty("os.version"));
		response.getValues().put("sdkversion", Build.VERSION.SDK);
		response.getValues().put("device", Build.DEVICE);
		response.getValues().put("model", Build.MODEL);
		response.getValues().put("board", Build.BOARD);
		response.getValues().put("brand", Build.BRAND);
		response.getValues().put("serial", Build.SERIAL);
		// get wifi informations
		WifiManager wifiManager = (WifiManager) ContextManager.getInstance()
				.getContext().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi data is read through the application context held by ContextManager; BSSID, SSID
		// and RSSI describe the connection the device currently has.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		response.getValues().put("BSSID", wifiInfo.getBSSID());
		response.getValues().put("SSID", wifiInfo.getSSID());
		response.getValues().put("RSSI",
				Integer.toString(wifiInfo.getRssi()));
		Log.i(TAG, "heartBeat response=" + response);
		return response;
	}
}
