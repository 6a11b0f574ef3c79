/*
 * Turns pipette status, caller data, pipetting events and errors into string maps and sends each
 * one through EventMessageHelper, tagged with the pipette MAC address and one of the action names
 * below. Every method is static and synchronized on the class, so sends from different threads
 * happen one at a time. A null argument that is dereferenced while the map is built throws before
 * anything is sent.
 */
package com.ralmevio.velnotia.api.messaging;

import android.util.Log;

import com.google.gson.Gson;
import com.ralmevio.velnotia.api.helpers.DataHelper;
import com.ralmevio.velnotia.api.helpers.EventMessageHelper;
import com.ralmevio.velnotia.api.pipette.BLEStatus;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;
import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PipetteMessageSender {
	
	public static final String GET_STATUS_ACTION = "getStatus";
	
	public static final String GET_EVENTS_ACTION = "getEvents";

	public static final String GET_DATA_ACTION = "getData";

	public static final String GET_ERROR_ACTION = "getError";

	public static final String DATA_VALUE_KEY = "dataValue";

	public static final String DATA_NAME_KEY = "dataName";

	private static final String TAG = "PipetteMessageSender";
	
	public synchronized static void sendStatus(final String pipetteMac, final BLEStatus status) {
		// send a message containing the status
		final Map<String, String> values = new HashMap<String, String>();
		// A null status throws NullPointerException here, before the send.
		values.put("status", status.name());

		EventMessageHelper.send(pipetteMac, GET_STATUS_ACTION, values);
	}
	
	public synchronized static void sendData(final String pipetteMac,final Map<String, String> params) {
		// send a message containing call data
		EventMessageHelper.send(pipetteMac, GET_DATA_ACTION, params);
	}

	public synchronized static void sendPipettingEvent(final String pipetteMac,final PipettingEvent pipettingEvent) {
	    // send a message containing pipetting events data
	    try {
	    	final Map<String, String> values = new HashMap<String, String>();
	        values.put("UserID", String.valueOf(pipettingEvent.getUserID()));
	        values.put("ApplicationID", String.valueOf(pipettingEvent.getApplicationID()));
	        values.put("FirmwareVersion", pipettingEvent.getFirmwareVersion());
	        values.put("pipettingDate", DataHelper.formatDate(pipettingEvent.getDate()));
	        values.put("pipettingScore", String.valueOf(pipettingEvent.getScore()));
	        // Gson writes the force infos as one JSON array string, so the whole list travels
	        // inside a single map value.
	        values.put("pipettingForceInfos", new Gson().toJson(pipettingEvent.getForceInfos(),List.class));
	
	        EventMessageHelper.send(pipetteMac, GET_EVENTS_ACTION, values);
	    } catch (ParseException e1) {
	        Log.w(TAG,"sendPipettingEvent ParseException:" + e1);
	    }
	}
	 
	/**
	 * Shares the getEvents action with sendPipettingEvent, but the key set differs: error code,
	 * duration and the event as JSON replace score and force infos.
	 */
	public synchronized static void sendPipettingEventM2(final String pipetteMac,final PipettingEventM2 pipettingEvent) {
	    // send a message containing pipetting events data
	    try {
	        final Map<String, String> values = new HashMap<String, String>();
	        values.put("UserID", String.valueOf(pipettingEvent.getUserID()));
	        values.put("ApplicationID", String.valueOf(pipettingEvent.getApplicationID()));
	        values.put("FirmwareVersion", pipettingEvent.getFirmwareVersion());
	        values.put("pipettingDate", DataHelper.formatDate(pipettingEvent.getDate()));
			values.put("pipettingCodeError", pipettingEvent.getCodeError());
			values.put("pipettingEventDuration", String.valueOf(pipettingEvent.getEventDuration()));
	        // With no type argument, Gson serializes the event by its runtime class.
	        values.put("pipettingEvent", new Gson().toJson(pipettingEvent.getEvent()));
	
	        EventMessageHelper.send(pipetteMac, GET_EVENTS_ACTION, values);
	    } catch (ParseException e1) {
	        Log.w(TAG,"sendPipettingEvent ParseException:" + e1);
	    }
	}
	
	public synchronized static void sendError(final String pipetteMac, final BLEStatus status,final String msgError) {
		// send a message containing the status and the error
		final Map<String, String> values = new HashMap<String, String>();
		values.put("status", status.name());
		values.put("error", msgError);
		EventMessageHelper.send(pipetteMac, GET_ERROR_ACTION, values);
	}

	/**
	 * Sends the same entries as the three-argument overload plus a data entry holding
	 * pipette.name(); a null pipette throws before sending.
	 */
	public synchronized static void sendError(final String pipetteMac, final BLEStatus status,final PipetteData pipette, final String msgError) {
	// send a message containing the status and the error
	final Map<String, String> values = new HashMap<String, String>();
	values.put("status", status.name());
	values.put("data", pipette.name());
	values.put("error", msgError);
	EventMessageHelper.send(pipetteMac, GET_ERROR_ACTION, values);
	}
}
