/*
 * Builds one process-wide key/value configuration from hard-coded defaults and two JSON documents
 * read through AssetsHelper, and hands values back as strings, ints or booleans. init fills the
 * map in three steps: agent credentials, then the fixed network and controller settings, then the
 * IoT connection settings. Each JSON step has its own try block, so a JSONException drops only the
 * rest of that step's keys and is logged. The getters read the map directly, so init must run
 * before any value is read.
 */
package com.ralmevio.velnotia.api.managers.impl;

import android.util.Log;

import com.ralmevio.eobject.backend.core.exception.ConfigurationException;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.velnotia.api.helpers.AssetsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManagerImpl extends ConfigurationManager {

	private static final String TAG = "ConfigurationManagerImpl";

	/**
	 * Static, so every instance reads and writes the same map; getConfiguration hands out this map
	 * itself rather than a copy.
	 */
	private static Map<String, String> configuration = new HashMap<String, String>();
	
	
	// Network configuration
	public static final String SENDER_DESTINATION_NAME_VAL ="toM2M";
	public static final String COMMUNICATION_CONFIG_VAL ="{}";
	
	/**
	 * Values are kept as strings, and getInt parses them with Integer.parseInt, so numeric
	 * defaults must stay plain decimal integers, e.g. "6000" reads back as 6000.
	 */
	public static final String NETWORK_TIME_TO_WAIT_AFTER_FAILURES_VAL = "6000";
	public static final String NETWORK_MAX_NUMBER_OF_CONSECUTIVE_FAILURES_VAL = "3";
	
	/**
	 * GatewayManagerImpl passes this value to CommunicationProtocoleAndroid.valueOf, so it must
	 * exactly match one of that enum's constant names.
	 */
	public static final String COMMUNICATION_PROTOCOLE_VAL ="IOT_HUB";
	
	public static final String STOMP_PORT_VAL ="61613";
	public static final String HTTP_REST_PORT_VAL ="8161";
	public static final String HTTP_REST_PATH_VAL ="jms-rest-bridge";
	public static final String HTTP_REST_RECEIVER_POLLING_PERIOD_VAL ="10000";
	
	public static final String MQTT_PORT_VAL ="1883";
	public static final String MQTTS_PORT_VAL ="8883";
	
	/**
	 * This is a map key, not a default value like the *_VAL constants; init fills it from the "id"
	 * field of the IoT config.
	 */
	public static final String GATEWAY_ID = "gatewayId";
	
	// controller configuration
	public static final String JETTY_SERVER_START_VAL = "false";
	public static final String JETTY_SERVER_PORT_VAL = "81";
	public static final String WATCH_DOG_LISTENER_START_VAL = "false";
	public static final String WATCH_DOG_LISTENER_PORT_VAL = "3000";
	
	public static final String WRITE_STATUS_ACTIVE_VAL = "false";
	public static final String WRITE_STATUS_FILE_PATH_VAL = "start.log";


	@Override
	public void init() {
		Log.i(TAG, "init");
		// agent 
		try {
			
			// JSONObject.getString throws JSONException when a field is missing, so a missing
			// "agentpwd" still leaves agent.login stored.
			JSONObject auth = AssetsHelper.loadAuth();			
			
			configuration.put("agent.login", auth.getString("agentlog"));
			configuration.put("agent.password",auth.getString("agentpwd"));
		} catch(JSONException e){
		 
			Log.e(TAG, "JSONException e:"+e);
		}
		
		configuration.put("communication.protocole",COMMUNICATION_PROTOCOLE_VAL);
		configuration.put("stomp.port",STOMP_PORT_VAL);
		
		configuration.put("http.rest.port",HTTP_REST_PORT_VAL);
		configuration.put("mqtt.port",MQTT_PORT_VAL);
		configuration.put("mqtts.port",MQTTS_PORT_VAL);
		configuration.put("http.rest.path",HTTP_REST_PATH_VAL);
		configuration.put("http.rest.receiver.pollingPeriod",HTTP_REST_RECEIVER_POLLING_PERIOD_VAL);
		
		configuration.put("sender.destinationName",SENDER_DESTINATION_NAME_VAL);
		
		configuration.put("network.maxNbOfFailures",NETWORK_MAX_NUMBER_OF_CONSECUTIVE_FAILURES_VAL);
		configuration.put("network.timeToWaitAfterFailures",NETWORK_TIME_TO_WAIT_AFTER_FAILURES_VAL);
		
		configuration.put("communication.config",COMMUNICATION_CONFIG_VAL);
		
		configuration.put("jetty.server.start",JETTY_SERVER_START_VAL);
		configuration.put("jetty.server.port",JETTY_SERVER_PORT_VAL);
		configuration.put("watchDogListener.start", WATCH_DOG_LISTENER_START_VAL);		
		configuration.put("watchDogListener.port",WATCH_DOG_LISTENER_PORT_VAL);
		
		configuration.put("write.status.active",WRITE_STATUS_ACTIVE_VAL);
		configuration.put("write.status.file.path",WRITE_STATUS_FILE_PATH_VAL);		
		
		// Loaded after the defaults are stored, so a failure here still leaves every fixed key in
		// place.
		try {
			JSONObject iotCfg = AssetsHelper.loadIoTCfg();	
			
			configuration.put("HostName", 		iotCfg.getString("hostName"));		
			configuration.put("SharedAccessKey",	iotCfg.getString("sharedAccessKey"));			
			configuration.put("server.eobject.url",		iotCfg.getString("eobjectURL"));
			configuration.put("broker.url",		iotCfg.getString("brokerURL"));
			configuration.put(GATEWAY_ID,		iotCfg.getString("id"));
					
			//DEBUG 
			Log.i(TAG, "HOST_NAME:"+iotCfg.getString("hostName"));							
			Log.i(TAG, "SERVER_EOBJECT_URL_KEY:"+iotCfg.getString("eobjectURL"));
			Log.i(TAG, "GATEWAY_ID:"+iotCfg.getString("id"));
			
		}catch (JSONException e) {
			Log.e(TAG, "JSONException e:"+e);
		}
	}

	@Override
	public String getString(String key) {
		// The key must have been stored by init. Login values are also lowercased, e.g. " Agent01
		// " becomes "agent01".
		String result = configuration.get(key).trim();
		if ("agent.login".equals(key)) {
			result = configuration.get(key).trim().toLowerCase();			
		}
		return result;
	}

	@Override
	public int getInt(String key) {
		return Integer.parseInt(configuration.get(key));
	}

	@Override
	public boolean getBoolean(String key) {
		// Boolean.parseBoolean returns false for null, so an absent key reads as false here rather
		// than failing.
		return Boolean.parseBoolean(configuration.get(key));
	}

	@Override
	public Map<String, String> getConfiguration() {
		return configuration;
	}

	@Override
	public synchronized void setConfiguration(Map<String, String> configs)  throws ConfigurationException{
		Log.i(TAG, "setConfiguration");
	}
	

}
