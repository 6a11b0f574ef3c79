/*
 * Posts each device message as JSON to a REST topic named by sender.destinationName. init only
 * installs the credentials and logs the configuration. sendMessage builds the URL anew each time.
 * It hands the message to NetworkManager.failToSendMessage when network access is refused, the URL
 * is malformed or the connection fails.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.tools.authenticator.NetAuthenticator;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpSender implements MessageSender {

	private static final Logger LOGGER = LoggerFactory.getLogger(HttpSender.class);
	
	@Override
	public void init() {
		
		// init by getting from configuration agent request parameters

		String httpURL = ConfigurationManager.getInstance().getString("broker.url");
		int httpPort = ConfigurationManager.getInstance().getInt("http.rest.port");
		String destinationName = ConfigurationManager.getInstance().getString("sender.destinationName");
		String destinationType = "topic";
		String restPath = ConfigurationManager.getInstance().getString("http.rest.path");
		
		String login = ConfigurationManager.getInstance().getString("agent.login");
		String password = ConfigurationManager.getInstance().getString("agent.password");
		Authenticator.setDefault(new NetAuthenticator(login, password));
		
		
		LOGGER.info("sender initialized with config : httpURL={}, httpPort={}, destinationName={}, destinationType={}, restPath={}",
				httpURL, httpPort, destinationName, destinationType, restPath);
	}

	@Override
	public synchronized void sendMessage(DeviceMessage deviceMessage) {
		
		// synchronized so that concurrent callers send their messages one at a time
		
		if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
		
			try {
				URL url = getURL();
			
				try {
				
					HttpURLConnection huc = ((HttpURLConnection) url.openConnection());
					
					try {
						
						// set request parameters
						
						huc.setRequestProperty("content-type", "application/json"); 
						// The device id is also sent as a request header.
						huc.setRequestProperty("deviceId", deviceMessage.getDeviceId());
						
						// Enabling output makes HttpURLConnection switch its default GET to POST,
						// which is how this request becomes a POST.
						huc.setDoOutput(true);
						
						// marshal message
						
						String msg = MessageHelper.toJson(deviceMessage);
						
						// send it by following HTTP-POST
						
						DataOutputStream writer = new DataOutputStream(huc.getOutputStream()); 
						writer.write(msg.getBytes("UTF-8")); 
					     writer.flush();
					     // The body must be complete and the stream closed before the response is
					     // read below.
					     writer.close();
					
					     // The log arguments are evaluated even with debug off, so getResponseCode
					     // always waits for the reply; an error status is only logged and does not
					     // trigger failToSendMessage.
					     LOGGER.debug("send : message={}, responseCode={}, responseMessage={}", msg, huc.getResponseCode(), huc.getResponseMessage());
					} finally {
						huc.disconnect();
					}
					
				} catch (IOException e) {
					LOGGER.warn("an exception occured", e);
					
					// Connection or write failures, like refused access below, hand the message to
					// NetworkManager instead of throwing to the caller.
					NetworkManager.getInstance().failToSendMessage(deviceMessage);
				}
				
			} catch (MalformedURLException e) {
				LOGGER.warn("an exception occured", e);
				
				NetworkManager.getInstance().failToSendMessage(deviceMessage);
			}
		} else {
			NetworkManager.getInstance().failToSendMessage(deviceMessage);
		}
		
	}
	
	private URL getURL() throws MalformedURLException {
		
		// init by getting from configuration agent request parameters
		String httpURL = ConfigurationManager.getInstance().getString("broker.url");
		int httpPort = ConfigurationManager.getInstance().getInt("http.rest.port");
		String destinationName = ConfigurationManager.getInstance().getString("sender.destinationName");
		String destinationType = "topic";
		String restPath = ConfigurationManager.getInstance().getString("http.rest.path");
		
		// create url with request parameters
		StringBuilder url = new StringBuilder("http://");
		url.append(httpURL).append(":").append(httpPort);
		// Same URL shape as HttpReceiver, but the last segment is sender.destinationName instead
		// of the gateway id.
		url.append("/").append(restPath).append("/").append(destinationType).append("/").append(destinationName);
		
		LOGGER.debug("url for send : {}", url.toString());
		
		// return url
		return new URL(url.toString());
	}
}
