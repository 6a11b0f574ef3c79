/*
 * Bridges JavaScript actions to the gateway back end as a Cordova plugin. initialize registers an
 * implementation class name with each back-end manager, hands the context and activity to
 * ContextManager and DatabaseManager, and starts the gateway on the Cordova thread pool. execute
 * sends each action string to a private handler; most handlers first check
 * GatewayManagerImpl.isReady, then do their work on a pool thread and answer through the
 * CallbackContext they were given. The started and starting flags track the gateway's life:
 * stopVirtualGateway clears started, and startVirtualGateway can run the same start-up again.
 * subscribeMessage installs a MessageTask that streams device messages back to one kept JavaScript
 * callback.
 */
package com.ralmevio.velnotia.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralmevio.eobject.backend.core.Agent;
import com.ralmevio.eobject.backend.core.eobjectservice.EObjectServiceCaller;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultEndDeviceManagerImpl;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.core.date.DateFormatUtil;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.velnotia.api.helpers.AssetsHelper;
import com.ralmevio.velnotia.api.helpers.DataHelper;
import com.ralmevio.velnotia.api.helpers.EndDeviceHelper;
import com.ralmevio.velnotia.api.helpers.EventMessageHelper;
import com.ralmevio.velnotia.api.helpers.GsonHelper;
import com.ralmevio.velnotia.api.managers.AsyncMessage;
import com.ralmevio.velnotia.api.managers.ContextManager;
import com.ralmevio.velnotia.api.managers.DatabaseManager;
import com.ralmevio.velnotia.api.managers.HttpCallerManager;
import com.ralmevio.velnotia.api.managers.MessageManager;
import com.ralmevio.velnotia.api.managers.PipetteManager;
import com.ralmevio.velnotia.api.managers.impl.ConfigurationManagerImpl;
import com.ralmevio.velnotia.api.managers.impl.GatewayManagerImpl;
import com.ralmevio.velnotia.api.managers.impl.NetworkManagerImpl;
import com.ralmevio.velnotia.api.managers.impl.SubscriptionManagerImpl;
import com.ralmevio.velnotia.api.pipette.PipetteType;
import com.ralmevio.velnotia.device.api.model.mfbutton.ForceInfo;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin exposing the virtual gateway to JavaScript.
 */
public class VirtualGateway extends CordovaPlugin {

	/**
	 * TAG
	 */
	private final static String TAG = "@@@VG";

	/**
	 * Errors Message
	 */
	private final static String ERR_AUTHORIZATION = "Unauthorized to get resource";
	/**
	 * Error texts passed to callbackContext.error; the firmware and synchronize handlers append a
	 * suffix such as " Firmware", " Gateway" or " Device" to ERR_JSON, so the caller can tell
	 * which step failed.
	 */
	private final static String ERR_IO = "Unable to read/write data";
	private final static String ERR_MALFORMED = "Unable to reach";
	private final static String ERR_JSON = "Unable to parse";
	private final static String ERR_NO_DATA = "No Data Available";
	private final static String ERR_NO_DEVICE = "No Device ID";
	private final static String ERR_NOT_EXISTS = "Data not exists";
	private final static String ERR_NOT_CONNECTED = "Device not connected";
	private final static String ERR_NOT_GATEWAY = "VirtualGateway not started";
	private final static String ERR_UNABLE = "Unable to get resource";
	private final static String ERR_UNDEFINED = "Undefined error";
	/**
	 * Joined straight onto the exception message with no separator, both in initialize's log and
	 * in execute's error reply.
	 */
	private final static String ERR_RUNTIME = "Runtime error";

	/**
	 * Sent whenever NetworkManager.isAllowedToAccessNetwork returns false; every handler that
	 * calls the network checks this first.
	 */
	private final static String NETWORK_UNAVAILABLE = "Network unavailable";

	/**
	 * Constant to control the activity that ask to activate the bluetooth
	 */
	private static final int ACTIVITY_REQUEST_ENABLE_BLUETOOTH = 1;

	/**
	 * Constant to control the activity that ask to activate the location
	 */
	private static final int ACTIVITY_REQUEST_ENABLE_LOCATION = 2;

	/**
	 * The permission to access location are controlled by value
	 */
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

	private final int NOTIFICATION_OPTIONS_DISABLE_AUTOMATIC_CONFIG = 1;

	/**
	 * Only initialize touches this field; handlers answer through the callback passed into
	 * execute, and MessageTask keeps its own field of the same name.
	 */
	private CallbackContext mCallbackContext;

	/**
	 * The context of plugin
	 */
	private Context mContext;

	private void runAction(Runnable action) {
		cordova.getActivity().runOnUiThread(action);
	}

	/**
	 * Sets the calling thread's context class loader to the application's class loader. It affects
	 * only the thread that runs it, so it is repeated on the pool threads that need it: the
	 * start-up task and synchronize. mContext must be set before the first call.
	 */
	private void setClassLoader() {
		Log.i(TAG, "initialize getSystemClassLoader");
		ClassLoader cl = mContext.getClassLoader();
		Log.i(TAG, "initialize setContextClassLoader cl=" + cl);
		Thread.currentThread().setContextClassLoader(cl);
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		Log.i(TAG, "initialize");
		super.initialize(cordova, webView);
		// Must be set before setClassLoader, which reads its class loader, and before
		// runVirtualGateway, whose task registers the network receiver on it.
		mContext = webView.getContext();
		mCallbackContext = null;
		// With started reset here, isRunning answers "false" until the pooled start-up task has
		// finished.
		started = false;

		try {
			setClassLoader();

			Log.i(TAG, "initialize ContextManager");

			ContextManager.setContext(mContext);

			Log.i(TAG, "initialize ConfigurationManager");

			// Every manager gets its implementation class name before runVirtualGateway, whose
			// pooled task then calls getInstance on GatewayManager, EndDeviceManager,
			// SubscriptionManager and NetworkManager.
			ConfigurationManager.setImplementationName(ConfigurationManagerImpl.class.getName());
			Log.i(TAG, "initialize NetworkManager");

			NetworkManager.setImplementationName(NetworkManagerImpl.class.getName());
			Log.i(TAG, "initialize GatewayManager");

			GatewayManager.setImplementationName(GatewayManagerImpl.class.getName());
			Log.i(TAG, "initialize EndDeviceManager");

			EndDeviceManager.setImplementationName(DefaultEndDeviceManagerImpl.class.getName());
			Log.i(TAG, "initialize SubscriptionManager");

			SubscriptionManager.setImplementationName(SubscriptionManagerImpl.class.getName());
			Log.i(TAG, "initialize DatabaseManager");

			// startVirtualGateway later calls DatabaseManager.getInstance().init() to reopen the
			// database after stopVirtualGateway has closed it.
			DatabaseManager.setActivity(this.cordova.getActivity());

			runVirtualGateway();
		} catch (RuntimeException e) {
			Log.e(TAG, ERR_RUNTIME + e.getMessage());
		}
	}

	@Override
	public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) {

		// This catch covers only the synchronous part of each handler. Most handlers hand their
		// work to the thread pool, so exceptions thrown there never reach this block.
		try {
			if ("isRunning".equals(action)) {
				isRunning(callbackContext);
			} else if ("startVirtualGateway".equals(action)) {
				startVirtualGateway(callbackContext);
			} else if ("stopVirtualGateway".equals(action)) {
				stopVirtualGateway(callbackContext);
			} else if ("synchronize".equals(action)) {
				synchronize(args, callbackContext);
			} else if ("pushData".equals(action)) {
				pushData(args, callbackContext);
			} else if ("sendData".equals(action)) {
				sendData(args, callbackContext);
			} else if ("pushEvents".equals(action)) {
				pushEvents(args, callbackContext);
			} else if ("sendEvents".equals(action)) {
				sendEvents(args, callbackContext);
			} else if ("getVersion".equals(action)) {
				getVersion(callbackContext);
			} else if ("getTime".equals(action)) {
				getTime(callbackContext);
			} else if ("deleteFiles".equals(action)) {
				deleteFiles(callbackContext);
			} else if ("checkFirmwareVersion".equals(action)) {
				checkFirmwareVersion(args, callbackContext);
			} else if ("downloadFirmware".equals(action)) {
				downloadFirmware(args, callbackContext);
			} else if ("subscribeMessage".equals(action)) {
				subscribeMessage(args, callbackContext);
			} else if ("test".equals(action)) {
				test(args, callbackContext);

				/**
				 * FOR TEST
				 */
			} else if ("createEvents".equals(action)) {
				createEvents(args, callbackContext);
			} else {
				// An unknown action returns false, which Cordova reports to JavaScript as an
				// invalid action.
				return false;
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Execute RuntimeException:" + e);
			// After an error reply the method still returns true, so Cordova treats the action as
			// handled.
			callbackContext.error(ERR_RUNTIME + e.getMessage());
		}

		return true;
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(TAG, "onActivityResult " + requestCode + ", resultCode" + resultCode + ", intent" + intent);
	}

	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
			throws JSONException {
	}

	/**
	 * Formats a response code as text, for example 404 becomes "error 404".
	 */
	private String manageError(final int responseCode) {
		String result = "error " + responseCode;

		return result;
	}

	private void runVirtualGateway() {

		Log.i(TAG, "runVirtualGateway");

		// Set on the calling thread before the task is queued. A startVirtualGateway call arriving
		// before the task finishes then sees starting and does not queue a second start-up.
		starting = true;

		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {

				// The task runs on a pool thread, so the context class loader set in initialize
				// must be set again here.
				setClassLoader();

				Log.i(TAG, "messageSender init()");
				MessageSender messageSender = GatewayManager.getInstance().getSenderImpl();
				messageSender.init();

				Log.i(TAG, "messageReceiver init()");
				MessageReceiver messageReceiver = GatewayManager.getInstance().getReceiverImpl();

				// The listener is attached before init, so the receiver has an Agent from the
				// moment it is initialised.
				messageReceiver.setMessageListener(new Agent());

				messageReceiver.init();

				Log.i(TAG, "EndDeviceManager init()");
				EndDeviceManager.getInstance().init();

				Log.i(TAG, "SubscriptionManager getSubscriptionIds()"
						+ SubscriptionManager.getInstance().getSubscriptionIds());

				// Starts every subscription the SubscriptionManager already knows about, one after
				// another on this pool thread.
				for (String subscriptionId : SubscriptionManager.getInstance().getSubscriptionIds()) {
					Log.i(TAG, "SubscriptionManager " + subscriptionId + " start");
					SubscriptionManager.getInstance().get(subscriptionId).start();
				}

				// started is set before starting is cleared. startVirtualGateway checks both
				// flags, so at no point does it see both false while a start-up is still running.
				started = true;
				starting = false;

				// stopVirtualGateway unregisters this same receiver from mContext.
				mContext.registerReceiver(((NetworkManagerImpl) NetworkManager.getInstance()).getBroadcastReceiver(),
						((NetworkManagerImpl) NetworkManager.getInstance()).getFilter());
			}
		});
	}

	/**
	 * Reads a device id (argument 0) and a JSON object (argument 1), converts the object to a Date
	 * with Gson and only logs the results. The callback is answered only if reading the arguments
	 * throws JSONException.
	 */
	private void test(final CordovaArgs args, final CallbackContext callbackContext) {
		Log.i(TAG, "test");

		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "TEST");

				try {

					String deviceId = args.getString(0);

					Log.i(TAG, "TEST deviceId :" + deviceId);

					JSONObject dateTimeObject = args.getJSONObject(1);

					Log.i(TAG, "TEST dateTimeObject :" + dateTimeObject);

					Date dateTimeDate = GsonHelper.getGson().fromJson(dateTimeObject.toString(), Date.class);

					Log.i(TAG, "TEST dateTimeDate :" + dateTimeDate);

				} catch (JSONException e) {
					Log.e(TAG, "JSONException : " + e);
					callbackContext.error("Error in createEvents");
				}
			}
		});
	}

	/**
	 * Builds four sample PipettingEvents and answers with them as a JSON string. For j = 0..3,
	 * userID is j*128 (0, 128, 256, 384) and score is j*100 (0 to 300). Each event carries three
	 * ForceInfos numbered 0, 1 and 2, with values 0, 10 and 20.
	 */
	private void createEvents(final CordovaArgs args, final CallbackContext callbackContext) {
		Log.i(TAG, "createEvents");

		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {

				try {

					List<PipettingEvent> pipettingEvents = new ArrayList<PipettingEvent>();

					for (int j = 0; j < 4; j++) {
						PipettingEvent pipettingEvent = new PipettingEvent();

						pipettingEvent.setUserID(j * 128);
						pipettingEvent.setApplicationID(1);
						pipettingEvent.setFirmwareVersion("V1.00.09");
						pipettingEvent.setDate(new Date());
						pipettingEvent.setScore(j * 100);

						List<ForceInfo> forceInfos = new ArrayList<ForceInfo>();
						for (int i = 0; i < 3; i++) {
							ForceInfo forceInfo = new ForceInfo();

							forceInfo.setNumber(i);
							forceInfo.setTimeSinceStart(i);
							forceInfo.setValue(i * 10);

							forceInfos.add(forceInfo);
						}

						pipettingEvent.setForceInfos(forceInfos);

						pipettingEvents.add(pipettingEvent);
					}

					callbackContext.success(GsonHelper.toJson(pipettingEvents));
				} catch (JSONException e) {
					Log.e(TAG, "JSONException : " + e);
					callbackContext.error("Error in createEvents");
				}
			}
		});
	}

	/**
	 * The cast assumes GatewayManager was given GatewayManagerImpl in initialize; its isReady
	 * result gates most handlers.
	 */
	private GatewayManagerImpl getGatewayManagerImpl() {
		return (GatewayManagerImpl) GatewayManager.getInstance();
	}

	/**
	 * Set true only at the end of the pooled start-up, and set false by initialize and
	 * stopVirtualGateway. isRunning and startVirtualGateway read it.
	 */
	private boolean started = false;

	/**
	 * True from the moment runVirtualGateway hands the start-up to the pool until that start-up has
	 * set the started flag.
	 */
	private volatile boolean starting = false;

	/**
	 * Answers with the string "true" or "false", not a JSON boolean.
	 */
	private void isRunning(final CallbackContext callbackContext) {
		Log.i(TAG, "isRunning");

		callbackContext.success(String.valueOf(started));
	}

	/**
	 * Starts the gateway again as initialize does, with the database that stopVirtualGateway closed
	 * opened again; a running gateway is left as it is. Answers success with no payload.
	 */
	private void startVirtualGateway(final CallbackContext callbackContext) {
		Log.i(TAG, "startVirtualGateway");

		// Checking starting as well covers the window between runVirtualGateway queuing its task
		// and that task setting started. Without it, a call during that window would queue a
		// second start-up.
		if (!started && !starting) {
			DatabaseManager.getInstance().init();
			runVirtualGateway();
		}

		callbackContext.success();
	}

	/**
	 * Runs PipetteManager.synchronizeData on a pool thread only when the gateway is ready and
	 * network access is allowed. It takes no callback, so nothing reports the outcome.
	 */
	private void synchronizeData() {
		Log.i(TAG, "synchronizeData");
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "isAllowedToAccessNetwork?");
					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						Log.i(TAG, "Yes, synchronizeData");
						PipetteManager.synchronizeData();
					}
				}
			});
		}
	}

	/**
	 * Runs PipetteManager.deleteData on a pool thread when the gateway is ready, without any
	 * network check and without reporting a result.
	 */
	private void deleteData() {
		Log.i(TAG, "deleteData");
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					PipetteManager.deleteData();
				}
			});
		}
	}

	private void stopVirtualGateway(final CallbackContext callbackContext) {
		Log.i(TAG, "stopVirtualGateway");

		// Cleared first, so isRunning reports "false" even if a later step fails.
		started = false;

		// If the receiver is not registered at this point, Android's unregisterReceiver throws
		// IllegalArgumentException, and execute turns it into an error reply. In that case the
		// database is not closed.
		mContext.unregisterReceiver(((NetworkManagerImpl) NetworkManager.getInstance()).getBroadcastReceiver());

		DatabaseManager.getInstance().closeDatabase();

		callbackContext.success();

	}

	private void synchronize(final CordovaArgs args, final CallbackContext callbackContext) {
		// When the gateway is not ready the callback is never answered, here and in the other
		// handlers that use the same check, except getVersion.
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "synchronize");

					// This work runs on a pool thread, so the context class loader is set here as
					// well.
					setClassLoader();

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							// Arguments: 0 is the device id, 1 is the device type string and 2 is
							// the firmware version. Argument 2 is read only for MF_BUTTON and
							// PIPETMAN devices.
							String deviceId = args.getString(0);

							Log.i(TAG, "synchronize deviceId :" + deviceId);

							String deviceType = args.getString(1);

							Log.i(TAG, "synchronize deviceType :" + deviceType);

							PipetteType pipetteType = PipetteType.getPipetteType(deviceType);

							// Loads the device before any firmware check, and this same device is
							// serialized into the success reply.
							EndDevice device = PipetteManager.loadDevice(deviceId, pipetteType);

							Log.i(TAG, "synchronize device :" + device);

							switch (pipetteType) {
							case MF_BUTTON:
							case PIPETMAN: {
								String firmwareVersion = args.getString(2);
								HttpCallerManager.checkFirmwares(deviceId, firmwareVersion);
								break;
							}
							default:
								break;
							}

							// The reply is the loaded device as a JSON string.
							callbackContext.success(GsonHelper.toJsonObject(device).toString());
						} catch (final IOException e) {
							Log.e(TAG, "synchronize IOException=" + e);
							callbackContext.error(ERR_IO);
						} catch (final JSONException e) {
							Log.e(TAG, "JSONException=" + e);
							// A JSON failure, such as a missing argument, is reported as "Unable
							// to parse Device".
							callbackContext.error(ERR_JSON + " Device");
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}

			});
		}
	}

	/**
	 * Arguments 0 and 1 give the device id and type. Argument 2 is a JSON array string that
	 * GsonHelper.parseMap turns into a key-value map for MessageManager.pushData. This handler
	 * does not check network access. A JSON failure answers with the exception's own message
	 * rather than one of the ERR_ texts.
	 */
	private void pushData(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "pushData");

					try {
						String deviceId = args.getString(0);

						Log.i(TAG, "pushData deviceId=" + deviceId);

						String deviceType = args.getString(1);

						Log.i(TAG, "pushData deviceType=" + deviceType);

						String dataString = args.getString(2);

						Log.i(TAG, "pushData dataString=" + dataString);

						JSONArray dataArray = new JSONArray(dataString);

						Log.i(TAG, "pushData JSONArray=" + dataArray);

						Map<String, String> values = GsonHelper.parseMap(dataArray);

						Log.i(TAG, "pushData values= " + values);

						MessageManager.getInstance().pushData(deviceId, PipetteType.getPipetteType(deviceType), values);

						callbackContext.success("OK");
					} catch (JSONException e) {
						callbackContext.error(e.getMessage());
					}
				}

			});
		}
	}

	/**
	 * Loads the device with PipetteManager.loadDevice and sends its data through
	 * PipetteManager.sendData. It answers "OK" only after sendData returns, because the whole
	 * sequence runs on one pool thread.
	 */
	private void sendData(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "sendData");
					Log.i(TAG, "sendData Gateway devices="
							+ GatewayManager.getInstance().getGateway().getDevices().size());

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String deviceId = args.getString(0);

							Log.i(TAG, "sendData deviceId=" + deviceId);

							String deviceType = args.getString(1);

							Log.i(TAG, "sendData deviceType=" + deviceType);

							PipetteType pipetteType = PipetteType.getPipetteType(deviceType);

							Log.i(TAG, "sendData pipetteType=" + pipetteType);

							EndDevice device = PipetteManager.loadDevice(deviceId, pipetteType);

							Log.i(TAG, "sendData device=" + device);

							// A device id that loads nothing is reported as ERR_NOT_EXISTS.
							// sendEvents reports the same case as ERR_NOT_CONNECTED.
							if (device == null) {
								callbackContext.error(ERR_NOT_EXISTS);
							} else {
								Log.i(TAG, "sendData START deviceId=" + deviceId);

								PipetteManager.sendData(device, pipetteType);

								Log.i(TAG, "sendData END deviceId=" + deviceId);

								callbackContext.success("OK");
							}
						} catch (final NullPointerException e) {
							callbackContext.error(ERR_NO_DEVICE);
						} catch (final IOException e) {
							callbackContext.error(ERR_IO);
						} catch (final JSONException e) {
							callbackContext.error(ERR_JSON);
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});
		}
	}

	/**
	 * Parses argument 2 as a JSON array of events, in a format chosen by the device type, and
	 * hands the events to MessageManager for that device.
	 */
	private void pushEvents(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "pushEvents");

					try {
						String deviceId = args.getString(0);

						EndDeviceHelper.getEndDevice(deviceId);

						Log.i(TAG, "pushEvents deviceId=" + deviceId);

						String deviceType = args.getString(1);

						Log.i(TAG, "sendData deviceType=" + deviceType);

						PipetteType pipetteType = PipetteType.getPipetteType(deviceType);

						String dataString = args.getString(2);

						Log.i(TAG, "pushEvents dataString=" + dataString);

						JSONArray dataArray = new JSONArray(dataString);

						Log.i(TAG, "pushEvents JSONArray=" + dataArray);

						// Only MF_BUTTON and PIPETMAN have an event parser. For any other type
						// nothing is pushed, yet the caller still gets "OK".
						if (pipetteType == PipetteType.MF_BUTTON) {
							List<PipettingEvent> pipettingEventList = EventMessageHelper.parseEventsMFButton(dataArray);

							MessageManager.getInstance().pushEventsMFButton(deviceId, pipettingEventList);

						} else if (pipetteType == PipetteType.PIPETMAN) {
							List<PipettingEventM2> pipettingEventList = EventMessageHelper.parseEventsM2(dataArray);

							MessageManager.getInstance().pushEventsM2(deviceId, pipettingEventList);

						}

						callbackContext.success("OK");
					} catch (final IOException e) {
						callbackContext.error(ERR_IO);
					} catch (final JSONException e) {
						callbackContext.error(ERR_JSON);
					}
				}
			});
		}
	}

	/**
	 * Works like sendData, but sends stored events through PipetteManager.sendEvents. A missing
	 * device is reported as not connected, and there is no separate NullPointerException case.
	 */
	private void sendEvents(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "sendEvents");
					Log.i(TAG, "sendEvents Gateway devices="
							+ GatewayManager.getInstance().getGateway().getDevices().size());

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String deviceId = args.getString(0);

							Log.i(TAG, "sendEvents deviceId=" + deviceId);

							String deviceType = args.getString(1);

							Log.i(TAG, "sendEvents deviceType=" + deviceType);

							PipetteType pipetteType = PipetteType.getPipetteType(deviceType);

							Log.i(TAG, "sendEvents pipetteType=" + pipetteType);

							EndDevice device = PipetteManager.loadDevice(deviceId, pipetteType);

							Log.i(TAG, "sendEvents device=" + device);

							if (device == null) {
								callbackContext.error(ERR_NOT_CONNECTED);
							} else {
								PipetteManager.sendEvents(device, pipetteType);

								callbackContext.success("OK");
							}
						} catch (final IOException e) {
							callbackContext.error(ERR_IO);
						} catch (final JSONException e) {
							callbackContext.error(ERR_JSON);
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});
		}
	}

	/**
	 * Looks the device up through EndDeviceHelper rather than PipetteManager.loadDevice. The
	 * firmware version in argument 1 is read only once the device exists.
	 * HttpCallerManager.checkFirmwares gives back no result here, so success is always "OK".
	 */
	private void checkFirmwareVersion(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "checkFirmwareVersion");

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String deviceId = args.getString(0);

							EndDevice endDevice = EndDeviceHelper.getEndDevice(deviceId);

							Log.i(TAG, "checkFirmwareVersion device=" + endDevice);

							if (endDevice == null) {
								callbackContext.error(ERR_NOT_CONNECTED);
							} else {

								String firmwareVersion = args.getString(1);

								Log.i(TAG, "checkFirmwareVersion device=" + endDevice);

								HttpCallerManager.checkFirmwares(deviceId, firmwareVersion);

								callbackContext.success("OK");
							}

						} catch (final IOException e) {
							Log.i(TAG, "IOException=" + e);
							// IOException and JSONException get different suffixes, " Firmware"
							// and " Gateway", so the caller can tell them apart.
							callbackContext.error(ERR_JSON + " Firmware");
						} catch (final JSONException e) {
							Log.i(TAG, "JSONException=" + e);
							callbackContext.error(ERR_JSON + " Gateway");
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});
		}
	}

	/**
	 * Arguments are the device id and a URL. The URL is read before the null-device check, so a
	 * missing URL gives the JSON error even for an unknown device. On success the reply is the
	 * path that getFirmwareRelease returns, built from the device's model and firmware names, an
	 * empty string and the URL.
	 */
	private void downloadFirmware(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "downloadFirmware");

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String deviceId = args.getString(0);

							EndDevice device = EndDeviceHelper.getEndDevice(deviceId);

							Log.i(TAG, "downloadFirmware device=" + device);

							String url = args.getString(1);

							Log.i(TAG, "downloadFirmware url=" + url);

							if (device == null) {
								callbackContext.error(ERR_NOT_CONNECTED);
							} else {

								String path = HttpCallerManager.getFirmwareRelease(device.getModelName(),
										device.getFirmwareName(), "", url);

								callbackContext.success(path);
							}
						} catch (final IOException e) {
							Log.i(TAG, "IOException=" + e);
							callbackContext.error(ERR_JSON + " Firmware");
						} catch (final JSONException e) {
							Log.i(TAG, "JSONException=" + e);
							callbackContext.error(ERR_JSON + " Firmware");
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});
		}
	}

	/**
	 * Streams each DeviceMessage handed to onReceive back to the JavaScript callback that
	 * subscribed. keepCallback keeps that callback open on the JavaScript side, so every later
	 * message reaches the same callback.
	 */
	private class MessageTask implements AsyncMessage {

		private CallbackContext mCallbackContext;

		MessageTask(CallbackContext callbackContext) {
			this.mCallbackContext = callbackContext;
		}

		@Override
		public void onReceive(DeviceMessage request) throws RuntimeException {

			Log.i(TAG, "onReceive request = " + request);

			// With no callback, or when serialization fails, a RuntimeException goes to whoever
			// called onReceive instead of a reply to JavaScript.
			if (mCallbackContext != null) {
				try {
					PluginResult pResult = new PluginResult(PluginResult.Status.OK, GsonHelper.toJson(request));
					pResult.setKeepCallback(true);
					Log.i(TAG, " sendPluginResultpResult pResult=" + pResult);
					mCallbackContext.sendPluginResult(pResult);
				} catch (JSONException e) {
					throw new RuntimeException("onReceive JSONException");
				}
			} else {
				throw new RuntimeException("onReceive no callbackcontext available");
			}
		}
	}

	/**
	 * Gives MessageManager a new MessageTask that holds this call's callback. The call gets no
	 * immediate answer; its first result comes with the first message delivered to onReceive.
	 */
	private void subscribeMessage(final CordovaArgs args, final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {
			Log.i(TAG, "subscribeMessage");

			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Log.i(TAG, "subscribeMessage create MessageTask");
					MessageTask task = new MessageTask(callbackContext);
					MessageManager.getInstance().setMessageTask(task);
				}
			});

		}
	}

	private void getVersion(final CallbackContext callbackContext) {

		Log.i(TAG, "getVersion");

		// Unlike the other gated handlers, this one answers ERR_NOT_GATEWAY when the gateway is
		// not ready.
		if (getGatewayManagerImpl().isReady()) {
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String version = EObjectServiceCaller.getVersion();

							Log.i(TAG, "EObject version is " + version);

							callbackContext.success(version);
						} catch (final IOException e) {
							Log.i(TAG, "getVersion IOException");
							callbackContext.error(ERR_IO);
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});

		} else {
			callbackContext.error(ERR_NOT_GATEWAY);
		}
	}

	/**
	 * Fetches the server time as an ISO string, parses it as UTC and answers with it re-formatted
	 * through DataHelper.formatDate.
	 */
	private void getTime(final CallbackContext callbackContext) {
		if (getGatewayManagerImpl().isReady()) {

			Log.i(TAG, "getTime Gateway Available");
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
						try {
							String timeUTC = EObjectServiceCaller.getTime(2000);

							Log.i(TAG, "EObject time is " + timeUTC);

							// The shared ISO formatter is cloned before its time zone is changed,
							// so other users of DateFormatUtil keep their own zone setting.
							SimpleDateFormat sdf = (SimpleDateFormat) DateFormatUtil.getIsoFormatter().clone();
							sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

							Date dateLocale = sdf.parse(timeUTC);

							Log.i(TAG, "EObject time dateLocale=" + dateLocale);
							Log.i(TAG, "EObject time utcSDF.format(dateLocale)=" + DataHelper.formatDate(dateLocale));

							callbackContext.success(DataHelper.formatDate(dateLocale));
						} catch (final ParseException e) {
							Log.i(TAG, "getTime ParseException");
							// A server time that will not parse is reported as ERR_MALFORMED.
							callbackContext.error(ERR_MALFORMED);
						} catch (final IOException e) {
							Log.i(TAG, "getTime IOException");
							callbackContext.error(ERR_IO);
						}
					} else {
						callbackContext.error(NETWORK_UNAVAILABLE);
					}
				}
			});
		}
	}

	/**
	 * Runs AssetsHelper.deleteFiles on a pool thread without checking whether the gateway is
	 * ready. Any exception is answered with ERR_MALFORMED.
	 */
	private void deleteFiles(final CallbackContext callbackContext) {

		Log.i(TAG, "deleteFiles Gateway Available");
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					AssetsHelper.deleteFiles();
				} catch (final Exception e) {
					Log.i(TAG, "deleteFiles ParseException");
					callbackContext.error(ERR_MALFORMED);
				}
				Log.i(TAG, "deleteFiles OK");

				callbackContext.success("OK");
			}
		});

	}
}
