package com.ralmevio.velnotia.api.managers;

import android.util.Log;

import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.velnotia.api.pipette.PipetteType;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * MessageManager
 * 
 * Forwards server messages and stores pipette data and events.
 */
public class MessageManager {

	private static final String TAG = "MessageManager";

	private static MessageManager instance;
	private static Map<Date, DeviceMessage> receivedRequests;
	private static Map<String, Map<String, String>> devicesData;
	private static Map<String, List<PipettingEvent>> devicesEvents;

	private static AsyncMessage messageTask;
	
	/**
	 * Getter instance
	 * 
	 * @return the singleton
	 * 
	 */
	public synchronized static MessageManager getInstance() {
		// Lazy creation under the class lock, so init runs once for the singleton.
		if (instance == null) {
			instance = new MessageManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Initialize the map
	 * 
	 */
	public void init() {
		// The maps are static fields, so each call to init replaces them and drops their previous
		// contents.
		receivedRequests = new HashMap<Date, DeviceMessage>();
		Log.i(TAG, "Create devicesData Map");
		devicesData = new HashMap<String, Map<String, String>>();
		devicesEvents = new HashMap<String, List<PipettingEvent>>();
	}

	/**
	 * set the task for receiving messages
	 * 
	 */
	public static void setMessageTask(AsyncMessage messageTask) {
		MessageManager.messageTask = messageTask;
	}
	
	/**
	 * add a message sent by the server
	 * 
	 */
	synchronized public static void addRequest(DeviceMessage request) {
		// Keyed by arrival time at millisecond precision. A second request in the same millisecond
		// replaces the first. The request is stored even when no task is set.
		receivedRequests.put(new Date(), request);
		try {
			if (messageTask != null) {
				messageTask.onReceive(request);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "RuntimeException was thrown : " + e);
		}	
	}

	/**
	 * pushData the data to storage according to pipette type
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 * @param pipetteType
	 *            : pipette type
	 * @param values
	 */
	synchronized public static void pushData(String deviceId, PipetteType pipetteType, Map<String, String> values)
			throws JSONException {
		Log.i(TAG, "pushData deviceId:" + deviceId);
		for (Map.Entry<String, String> value : values.entrySet()) {
			// pipetteType must not be null, because a switch on null throws NullPointerException.
			// Other types are skipped.
			switch (pipetteType) {
			case MF_BUTTON:
			case PIPETMAN:
				// Each key/value pair is merged as its own row under the serial and type name.
				DatabaseManager.getInstance().mergePipetteRow(deviceId, pipetteType.name(),
						value.getKey(), value.getValue());
				break;
			case ALBY:
				DatabaseManager.getInstance().mergeAlbyRow(deviceId, value.getKey(),
						value.getValue());
				break;
			default:
				break;
			}
		}
		Log.i(TAG, "pushData finished");
	}

	/**
	 * getData
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 * @param pipetteType
	 *            : pipette type
	 * @param updateDate
	 *            String (current timestamp from the pipette)
	 */
	synchronized public static Map<String, String> getData(String deviceId, PipetteType pipetteType, String updateDate) throws JSONException {
		Log.i(TAG, "getData deviceId=" + deviceId + ", updateDate=" + updateDate);
		Log.i(TAG, "getData pipetteType=" + pipetteType);
		Map<String, String> result = new HashMap<String, String>();
		switch (pipetteType) {
		case MF_BUTTON:
		case PIPETMAN:
			// With a date, the lookup is by serial and date, otherwise by serial only. ALBY
			// ignores the date. Other types get an empty map.
			if (updateDate != null) {
				result = DatabaseManager.getInstance().findPipetteRowBySerialAndDate(deviceId, updateDate);
			}
			else {
				result = DatabaseManager.getInstance().findPipetteRowBySerial(deviceId);
			}
			break;
		case ALBY:
			result = DatabaseManager.getInstance().findAlbyRowBySerial(deviceId);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * clearData
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 * @param pipetteType
	 *            : pipette type
	 */
	synchronized public static boolean clearData(String deviceId, PipetteType pipetteType) throws JSONException {
		Log.i(TAG, "clearData deviceId=" + deviceId + ", pipetteType=" + pipetteType);
		boolean result = false;
		// Returns false for types other than those listed.
		switch (pipetteType) {
		case MF_BUTTON:
		case PIPETMAN:
			result = DatabaseManager.getInstance().deletePipetteRowBySerial(deviceId);
			break;
		case ALBY:
			result = DatabaseManager.getInstance().deleteAlbyRowBySerial(deviceId);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * pushEventsM2
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 * @param eventList
	 */
	synchronized public static void pushEventsM2(String deviceId, List<PipettingEventM2> eventList) throws JSONException {
		Log.i(TAG, "pushEvents deviceId:" + deviceId);
		for (PipettingEventM2 e : eventList) {
			DatabaseManager.getInstance().createPipetteEventM2(deviceId, e);
		}
		Log.i(TAG, "pushEvents finished");
	}
	
	/**
	 * pushEvents
	 * @param eventList 
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 */
	synchronized public static void pushEventsMFButton(String deviceId, List<PipettingEvent> eventList) throws JSONException {
		Log.i(TAG, "pushEvents deviceId:" + deviceId);
		for (PipettingEvent e : eventList) {
			DatabaseManager.getInstance().createPipetteEventMFButton(deviceId, e);
		}
		Log.i(TAG, "pushEvents finished");
	}

	/**
	 * getEvents
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 */
	synchronized public static List<PipettingEventM2> getEventsM2(String deviceId) throws JSONException {
		Log.i(TAG, "getEvents deviceId=" + deviceId);
		return DatabaseManager.getInstance().findPipetteEventM2BySerial(deviceId);
	}
	
	/**
	 * getEvents
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 */
	synchronized public static List<PipettingEvent> getEventsMFButton(String deviceId) throws JSONException {
		Log.i(TAG, "getEvents deviceId=" + deviceId);
		return DatabaseManager.getInstance().findPipetteEventMFButtonBySerial(deviceId);
	}

	/**
	 * clearEventsM2
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 */
	synchronized public static void clearEventsM2(String deviceId) throws JSONException {
		Log.i(TAG, "clearEventsM2 deviceId=" + deviceId);
		DatabaseManager.getInstance().deletePipetteEventM2BySerial(deviceId);
	}
	
	/**
	 * clearEvents
	 * 
	 * @param deviceId
	 *            : pipette serial number
	 */
	synchronized public static void clearEventsMFButton(String deviceId) throws JSONException {
		Log.i(TAG, "clearEventsMFButton deviceId=" + deviceId);
		DatabaseManager.getInstance().deletePipetteEventMFButtonBySerial(deviceId);
	}
	
}
