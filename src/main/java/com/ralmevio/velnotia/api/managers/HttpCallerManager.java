/*
 * Sends the gateway and device data to a configured server over HTTP and reads device, firmware
 * and time data back. Most public calls first ask NetworkManager whether network access is
 * allowed, then re-register the process-wide Authenticator from configuration. They build the URL
 * from the configured server base plus an API path and open a GET or POST connection with 2-second
 * timeouts. The call then either posts the gateway as Gson JSON or reads the response body as
 * text. Every public method is static synchronized, so calls are serialized on the class lock, and
 * the static login and password fields are shared with the Authenticator callback.
 */
package com.ralmevio.velnotia.api.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Firmware;
import com.ralmevio.eobject.core.model.FirmwareRelease;
import com.ralmevio.velnotia.api.helpers.GsonHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpCallerManager
 * 
 * Used to manage http connexion between agent and server
 * 
 */
public class HttpCallerManager {

	private static final String TAG = "HttpCallerManager";
	/**
	 * agent.login
	 */
	private static String login = null;
	/**
	 * agent.password
	 */
	private static String password = null;
	/**
	 * DEVICE_ATTR_GROUP
	 */
	private static String DEVICE_ATTR_GROUP = "general";
	/**
	 * DEVICE_ATTR_FIRMWARE_VERSION
	 */
	private static String DEVICE_ATTR_FIRMWARE_VERSION = "firmwareVersion";
	
	/**
	 * HttpCallerManager
	 */
	private HttpCallerManager() {
		// Nothing
	}

	/**
	 * checkNetwork
	 * 
	 * @return TRUE if internet or mobile connexion is up
	 */
	private static boolean checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) ContextManager.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network, because getActiveNetworkInfo then yields
		// null; otherwise it is true while that network is connected or still connecting.
		return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
	}
	
	/**
	 * setAuthenticator
	 * 
	 * register the login / password
	 */
	private static void setAuthenticator() {
		// Credentials are re-read from configuration on every call, so a changed agent.login or
		// agent.password is used from the next request on.
		login = ConfigurationManager.getInstance().getString("agent.login");
		password = ConfigurationManager.getInstance().getString("agent.password");
		// Register the login password
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Authenticator.setDefault is JVM-wide, so this pair answers authentication
				// challenges for every HttpURLConnection in the process. The static fields are
				// read at challenge time, so the values from the latest setAuthenticator call
				// apply.
				return new PasswordAuthentication(login, password.toCharArray());
			}
		});
	}

	/**
	 * getURL
	 * 
	 * @param apiPath
	 * @return the url android will perform
	 * @throws MalformedURLException 
	 */
	private static URL getURL(String apiPath) throws MalformedURLException {
		String serverURL = ConfigurationManager.getInstance().getString("server.eobject.url");
		// Plain concatenation with no slash handling: a base ending in /app joined with
		// /api/device/get/42 gives .../app/api/device/get/42. A base ending in '/' would produce a
		// double slash.
		String url = serverURL + apiPath;
		Log.i(TAG, "getURL url=" + url);
		return new URL(url);
	}
	
	/**
	 * getHttpGet
	 * 
	 * @param url
	 * @return connection to do an HttpGet
	 * @throws ProtocolException 
	 * @throws IOException 
	 */
	private static HttpURLConnection getHttpGet(URL url) throws IOException, ProtocolException {
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setRequestMethod("GET");
		// Both timeouts are 2000 ms. A server slower than that raises SocketTimeoutException, an
		// IOException, which goes through the callers' IOException paths.
		huc.setConnectTimeout(2000);
		huc.setReadTimeout(2000);
		huc.setRequestProperty("Accept", "application/json");
		return huc;
	}

	/**
	 * getHttpPost
	 * 
	 * @param url
	 * @return connection to do an HttpPost
	 * @throws ProtocolException 
	 * @throws IOException 
	 */
	private static HttpURLConnection getHttpPost(URL url) throws IOException, ProtocolException {
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setRequestMethod("POST");
		huc.setRequestProperty("Accept", "application/json");
		huc.setRequestProperty("Content-type", "application/json");
		huc.setConnectTimeout(2000);
		huc.setReadTimeout(2000);
		// Without setDoOutput(true), the getOutputStream call in writeObject would not be allowed
		// and no request body could be sent.
		huc.setDoOutput(true);
		return huc;
	}

	/**
	 * getResult
	 * 
	 * @param huc
	 *            the connection to get the result from
	 * @param requestName
	 * @return String the http result
	 * @throws IOException 
	 * @throws JSONException 
	 */
	private static String getResult(HttpURLConnection huc, String requestName) throws IOException, JSONException {
		// getResponseCode sends the request and waits for the status. Only exactly 200 passes
		// here, unlike writeObject, which accepts any 2xx, so a 204 fails in this method.
		int code = huc.getResponseCode();
		String msg = huc.getResponseMessage();
		if (code != 200) {
			throw new IOException("get " + requestName + " failed : code=" + code + ", msg=" + msg);
		}
		String result = "";
		BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined with no separator, so line breaks in the body are dropped. For
				// example, a body of "{" newline "}" is returned as "{}".
				result += line;
			}
		} finally {
			reader.close();
		}
		return result;
	}

	/**
	 * writeObject on an Http POST
	 * 
	 * @param object
	 * @throws IOException 
	 * @throws JSONException 
	 */
	private static synchronized void writeObject(HttpURLConnection huc, Object object) throws IOException, JSONException {
		Log.i(TAG, "writeObject");
		String json = null;
		// Holds the object's own monitor while Gson walks it, so serialization is excluded against
		// any other code that synchronizes on the same instance.
		synchronized (object) {
			json = new Gson().toJson(object);
			Log.i(TAG, "writeObject json="+json);
		}
		OutputStream os = huc.getOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
		Log.i(TAG, "writeObject write");
		osw.write(json);
		Log.i(TAG, "writeObject flush");
		osw.flush();
		Log.i(TAG, "writeObject close");
		osw.close();
		// Reading the status after closing the writer completes the POST. For example, 201 passes,
		// while 302 or 404 raise IOException to the caller.
		int code = huc.getResponseCode();
		Log.i(TAG, "writeObject code="+code);
		String msg = huc.getResponseMessage();
		// any 2xx status is a success
		if ((code < 200) || (code > 299)) {
			throw new IOException("update gateway with xml failed : code=" + code + ", msg=" + msg);
		}
		Log.i(TAG, "writeObject msg="+msg);
	}
	
	/**
	 * autoprovision
	 * 
	 * @throws IOException 
	 * 
	 */
	public static synchronized void autoprovision() throws IOException  {
		// When access is denied no request is made and only the failure is reported. IOException
		// and JSONException from the request are also reported there instead of propagating.
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			setAuthenticator();
			try {
				// url
				URL url = getURL("/api/provisioning/basic/provision");
				HttpURLConnection huc = getHttpPost(url);
				// request
				try {
					// Any exception from writeObject still closes the connection in finally before
					// the outer catch reports it.
					writeObject(huc, GatewayManager.getInstance().getGateway());
				} finally {
					huc.disconnect();
				}
			} catch (JSONException e) {
				Log.w(TAG, "autoprovision JSONException occured:", e);
				NetworkManager.getInstance().failToSendMessage(null);
			}
			catch (IOException e) {
				Log.w(TAG, "autoprovision IOException occured:", e);
				NetworkManager.getInstance().failToSendMessage(null);
			}
		} else {
			NetworkManager.getInstance().failToSendMessage(null);
		}
	}

	/**
	 * updateGatewayWithXML
	 * 
	 * @throws IOException 
	 * 
	 */
	public static synchronized boolean updateGatewayWithXML() throws IOException  {
		// Stays false unless writeObject returned after a 2xx status. A denied network or any
		// caught failure returns false.
		boolean result = false;
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			setAuthenticator();
			try {
				// url
				URL url = getURL("/api/e-object/updateGatewayWithXML");
				HttpURLConnection huc = null;
				// request
				try {
					// The connection is opened inside the try so that a failure to open still
					// reaches the catch. That is why the finally block checks for null.
					huc = getHttpPost(url);
					writeObject(huc, GatewayManager.getInstance().getGateway());
					result = true;
				} finally {
					if (huc != null) {
						huc.disconnect();
					}
				}
			} catch (JSONException e) {
				Log.w(TAG, "updateGatewayWithXML JSONException occured:", e);
				NetworkManager.getInstance().failToSendMessage(null);
			}
			catch (IOException e) {
				Log.w(TAG, "updateGatewayWithXML IOException occured:", e);
				NetworkManager.getInstance().failToSendMessage(null);
			}
		} else {
			NetworkManager.getInstance().failToSendMessage(null);
		}
		return result;
	}
	
	/**
	 * updateAttributes
	 * 
	 * @param deviceId
	 * @param group
	 * @param updatedValues
	 * @throws IOException 
	 * 
	 */
	public static synchronized void updateAttributes(String deviceId, String group, Map<String, String> updatedValues) throws IOException {
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			Log.i(TAG, "updateAttributes deviceId:" + deviceId +", group:" + group);
			setAuthenticator();
			// One GET per attribute. For example, deviceId D1, group general, key firmwareVersion
			// and value "1.2 b" give
			// /api/e-object/updateDeviceAttributes/D1/general/firmwareVersion/1.2+b. Only the
			// value is URL-encoded.
			final MessageFormat mf = new MessageFormat("/api/e-object/updateDeviceAttributes/{0}/{1}/{2}/{3}");
			for (Map.Entry<String, String> entry : updatedValues.entrySet()) {
				// Values that are empty or whitespace-only after trimming are skipped and produce
				// no request.
				if (entry.getValue().trim().length() != 0) {
					// The try sits inside the loop, so a failed attribute is reported and the
					// remaining entries are still sent. The order of the requests follows the
					// map's iteration order.
					try {
						String apiPath = mf.format(new Object[] {deviceId, group, entry.getKey(), URLEncoder.encode(entry.getValue().trim())});
						Log.i(TAG, "updateAttributes START apiPath:" + apiPath);
						// url
						URL url = getURL(apiPath);
						HttpURLConnection huc = null;
						// request
						try {
							huc = getHttpGet(url);
							// The response body is discarded; only the status-200 check in
							// getResult decides success.
							getResult(huc, "updateAttributes");
						} finally {
							if (huc != null) {
								huc.disconnect();
							}
						}
						Log.i(TAG, "updateAttributes DONE apiPath:" + apiPath);
					} catch (JSONException e) {
						Log.w(TAG, "updateAttributes JSONException occured:" + e);
						NetworkManager.getInstance().failToSendMessage(null);
					} catch (IOException e) {
						Log.w(TAG, "updateAttributes IOException occured:" + e);
						NetworkManager.getInstance().failToSendMessage(null);
					}
				}
			}
		} else {
			NetworkManager.getInstance().failToSendMessage(null);
		}
	}

	/**
	 * getDevice
	 * 
	 * @param deviceId
	 * @return get the end device identified by deviceId
	 * @throws IOException 
	 * @throws MalformedURLException 
	 * 
	 */
	public static synchronized EndDevice getDevice(String deviceId) throws MalformedURLException, IOException {
		Log.i(TAG, "getDevice deviceId:" + deviceId);
		EndDevice device = null;
		// Returns null when access is denied or when any failure is caught below, so callers must
		// handle a null device.
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			setAuthenticator();
			HttpURLConnection huc = null;
			try {
				// url
				URL url = getURL("/api/device/get/" + deviceId);
				Log.i(TAG, "getDevice get URL:"+url);
				// request
				huc = getHttpGet(url);
				String result = getResult(huc, "getDevice");
				Log.i(TAG, "getDevice result:"+result);
				// A body that is not a JSON object raises JSONException here, which is reported
				// and leaves the device null.
				JSONObject object = new JSONObject(result);
				device = GsonHelper.parseEndDevice(object);
				Log.i(TAG, "getDevice device:"+device);
			} catch (JSONException e) {
				Log.w(TAG, "getDevice JSONException occured:" + e);
				NetworkManager.getInstance().failToSendMessage(null);
			} catch (IOException e) {
				Log.w(TAG, "getDevice IOException occured:" + e);
				NetworkManager.getInstance().failToSendMessage(null);
			} 
			catch (Exception e) {
				Log.w(TAG, "getDevice Exception occured:" + e);
				NetworkManager.getInstance().failToSendMessage(null);
			} finally {
				if (huc != null) {
					huc.disconnect();
				}
			}
		} else {
			Log.i(TAG, "getDevice failToSendMessage");
			NetworkManager.getInstance().failToSendMessage(null);
		}
		Log.i(TAG, "getDevice return device =" + device);
		return device;
	}

	/**
	 * checkFirmwares
	 * 
	 * @param deviceId
	 * @param firmwareVersion
	 * @throws IOException 
	 * 
	 */
	public static synchronized void checkFirmwares(String deviceId, String firmwareVersion) throws IOException  {
		Log.i(TAG, "checkFirmwares=" + deviceId + ", firmwareVersion=" + firmwareVersion);
		// First reports the firmware version as the general/firmwareVersion attribute through
		// updateAttributes. That call checks the network and reports its own failures, and it
		// skips a blank version.
		Map<String, String> updatedValues = new HashMap<String, String>();
		updatedValues.put(DEVICE_ATTR_FIRMWARE_VERSION, firmwareVersion);
		updateAttributes(deviceId, DEVICE_ATTR_GROUP, updatedValues);
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			setAuthenticator();
			HttpURLConnection huc = null;
			try {
				// url
				URL url = getURL("/api/firmware/lastReleases/" + deviceId);
				// request
				huc = getHttpGet(url);
				String result = getResult(huc, "checkFirmwares");
				JSONObject object = new JSONObject(result);
				Firmware firmware = GsonHelper.parseFirmware(object);
				// Each release is downloaded in turn. A RuntimeException from one download is
				// reported and the loop moves on to the next release. An IOException from the
				// request or the response is not caught here and reaches the caller after the
				// finally block disconnects.
				if (firmware.getReleases().size() > 0) {
					for (FirmwareRelease fr : firmware.getReleases()) {
						try {
							DownloadManager.getInstance().downloadFile(fr.getUrl(), firmware.getModel(), firmware.getName(), fr.getVersion());
						}
						catch (RuntimeException e) {
							Log.w(TAG, "checkFirmwares RuntimeException occured:", e);
							NetworkManager.getInstance().failToSendMessage(null);
						}
					}
				}
			} catch (JSONException e) {
				Log.w(TAG, "checkFirmwares JSONException occured:", e);
				NetworkManager.getInstance().failToSendMessage(null);
			}
			finally {
				if (huc != null) {
					huc.disconnect();
				}
			}
		} else {
			NetworkManager.getInstance().failToSendMessage(null);
		}
	}

	/**
	 * getFirmwareRelease
	 * 
	 * @param model
	 * @param name
	 * @param version
	 * @param url
	 * @return the result of the download
	 * @throws IOException 
	 * 
	 */
	public static synchronized String getFirmwareRelease(String model, String name, String version, String url) throws IOException  {
		// Delegates straight to DownloadManager without the network permission check or
		// setAuthenticator.
		return DownloadManager.getInstance().downloadFile(url, model, name, version);
	}
	
	/**
	 * getTime
	 * 
	 * @param timeout
	 * @return get the server time
	 * @throws IOException 
	 * 
	 */
	public static synchronized String getTime(int timeout) throws IOException {
		Log.i(TAG, "getTime timeout:" + timeout);
		String dateTime = null;
		// Unlike most calls, this one does not consult NetworkManager, and an IOException from the
		// request propagates to the caller.
		setAuthenticator();
		HttpURLConnection huc = null;
		try {
			// url
			URL url = getURL("/api/e-object/servertime");
			// request
			huc = getHttpGet(url);
			String result = getResult(huc, "getTime");
			Log.i(TAG, "getTime result:"+result);
			// The raw response body, with line breaks removed, is returned as the server time; it
			// is null only if a JSONException was caught.
			dateTime = result;
		} catch (JSONException e) {
			Log.w(TAG, "getTime JSONException occured:", e);
			NetworkManager.getInstance().failToSendMessage(null);
		}
		finally {
			if (huc != null) {
				huc.disconnect();
			}
		}
		Log.i(TAG, "getDevice dateTime =" + dateTime);
		return dateTime;
	}
	
}
