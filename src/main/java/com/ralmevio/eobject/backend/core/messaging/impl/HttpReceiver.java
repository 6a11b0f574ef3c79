/*
 * Polls an HTTP REST endpoint for messages addressed to this gateway and passes each one to the
 * registered listener. init sets the credentials, registers this object with NetworkManager as its
 * network accessor and schedules run on a Timer at the configured period. tryNetworkAccess lets
 * NetworkManager run the same poll synchronously and read whether the server answered. Each run
 * rebuilds the URL from configuration, reads the whole body, splits it when the server reports
 * several messages, and records the outcome in networkStatus.
 */
package com.ralmevio.eobject.backend.core.messaging.impl;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkAccessor;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.messaging.MessageListener;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.tools.authenticator.NetAuthenticator;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HttpReceiver extends TimerTask implements MessageReceiver, NetworkAccessor {

	/**
	 * Response headers giving the number of messages in the body and the separator between them.
	 */
	private static final String NUMBER_OF_MESSAGE_KEY = "number-of-message";
	private static final String SEPERATE_MESSAGE_STRING_KEY = "seperate-message-string";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpReceiver.class);
	
	private MessageListener messageListener;
	
	/**
	 * Outcome of the latest run: true once a response of any status was read, false on refused
	 * access or any error.
	 */
	private boolean networkStatus;
	
	private Timer timer;
	
	public HttpReceiver() {
		
		this.timer = new Timer();
	}

	
	@Override
	public void init() {
		
		// init by getting from configuration agent request parameters
		String httpURL = ConfigurationManager.getInstance().getString("broker.url");
		int httpPort = ConfigurationManager.getInstance().getInt("http.rest.port");
		String destinationName = GatewayManager.getInstance().getGateway().getId();
		String destinationType = "topic";
		String restPath = ConfigurationManager.getInstance().getString("http.rest.path");
		int pollingPeriod = ConfigurationManager.getInstance().getInt("http.rest.receiver.pollingPeriod");

		String login = ConfigurationManager.getInstance().getString("agent.login");
		String password = ConfigurationManager.getInstance().getString("agent.password");
		// Authenticator.setDefault is process-wide, so it also answers authentication challenges
		// for HttpSender's connections, which set the same credentials.
		Authenticator.setDefault(new NetAuthenticator(login, password));
		
		LOGGER.info("config of receiver : httpURL={}, httpPort={}, destinationName={}, destinationType={}, restPath={}, pollingPeriod={}ms",
				httpURL, httpPort, destinationName, destinationType, restPath, pollingPeriod);
		
		// start polling 

		NetworkManager.getInstance().setNetworkAccessor(this);
		// The first poll runs immediately, then repeats with the period as the delay between runs;
		// a TimerTask can be scheduled only once, so calling init twice throws.
		timer.schedule(this, 0, pollingPeriod);
		
		LOGGER.info("receiver configured and started");
	}

	@Override
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}


	@Override
	public void run() {
	
		try {
			if (NetworkManager.getInstance().isAllowedToAccessNetwork()) {
			
				try {
					
					URL url = getURL();
					
					try {
						
						HttpURLConnection huc = ((HttpURLConnection) url.openConnection());
						
						try {

							// The period is read again on each run, so the timeouts follow the
							// configuration while the timer keeps the period it was scheduled
							// with.
							int pollingPeriod = ConfigurationManager.getInstance().getInt("http.rest.receiver.pollingPeriod");
							
							huc.setRequestMethod("GET");
							// Half the period goes to connecting and half to reading, e.g. 10000
							// ms gives 5000 ms each, so a stalled request ends within about one
							// period.
							huc.setConnectTimeout(pollingPeriod / 2);
							huc.setReadTimeout(pollingPeriod / 2);
							huc.setRequestProperty("clientId", GatewayManager.getInstance().getGateway().getId());
							
							if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
								
								StringBuilder textReceived = new StringBuilder();
								BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
								try {
									
									String line;
									while ((line = reader.readLine()) != null) {
										textReceived.append(line);
									}
								} finally {
									reader.close();
								}
								
								// A missing or unparsable header counts as one message, so the
								// whole body is then treated as a single JSON message.
								int numberOfMessageReceived = huc.getHeaderFieldInt(NUMBER_OF_MESSAGE_KEY, 1);
								LOGGER.info("receive {} message(s)", numberOfMessageReceived);
								
								String[] messages = null;
								
								if (numberOfMessageReceived > 1) {
									String seperateMessageString = huc.getHeaderField(SEPERATE_MESSAGE_STRING_KEY);
									// readLine dropped the line terminators, so the separator
									// cannot rely on line breaks; String.split treats the header
									// value as a regular expression.
									messages = textReceived.toString().split(seperateMessageString);
								} else {
									messages = new String[] { textReceived.toString() };
								}

								for (String message : messages) {
									try {
										DeviceMessage deviceMessage = MessageHelper.fromJson(message);
										if (messageListener != null) {
											
											messageListener.onReceivedMessage(deviceMessage);
											
											LOGGER.info("message consumed : {}", deviceMessage);
										}
									} catch (Throwable e) {
										// A message that fails to parse, or whose listener throws,
										// is logged and skipped, so the rest of the batch is still
										// delivered.
										LOGGER.warn("exception was thrown when unmarshal message {} : {}", message, e);
									}
								}
							} else if (huc.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
								
								LOGGER.debug("receive message with no content");
							} else {
								
								LOGGER.warn("responseCode={}, responseMessage={}", huc.getResponseCode(), huc.getResponseMessage());
							}
							// Reached for any HTTP status, including unexpected ones, because the
							// server answered.
							networkStatus = true;
						} finally {
							huc.disconnect();
						}
					} catch (IOException e) {
						
						LOGGER.warn("an exception occured", e);
						// Connection failures are reported to NetworkManager as well as recorded
						// locally.
						NetworkManager.getInstance().failToAccessNetwork();
						networkStatus = false;
					}
				} catch (MalformedURLException e) {
					LOGGER.warn("exception occured", e);
					NetworkManager.getInstance().failToAccessNetwork();
					networkStatus = false;
				}
			} else {
				// When NetworkManager refuses access, no request is made and failToAccessNetwork
				// is not called.
				networkStatus = false;
			}
		} catch (Throwable e) {
			LOGGER.warn("following exception was thrown", e);
			networkStatus = false;
		}
	}

	@Override
	public boolean tryNetworkAccess() {
		
		// Runs the poll on the caller's thread, including delivery to the listener, before
		// returning the status it set.
		run();
		return networkStatus;
	}
	
	
	private URL getURL() throws MalformedURLException {
		
		// init by getting from configuration agent request parameters
		String httpURL = ConfigurationManager.getInstance().getString("broker.url");
		int httpPort = ConfigurationManager.getInstance().getInt("http.rest.port");
		String destinationName = GatewayManager.getInstance().getGateway().getId();
		String destinationType = "topic";
		String restPath = ConfigurationManager.getInstance().getString("http.rest.path");
		
		// create url with request parameters
		StringBuilder url = new StringBuilder("http://");
		url.append(httpURL).append(":").append(httpPort);
		url.append("/").append(restPath).append("/").append(destinationType).append("/").append(destinationName);
		
		LOGGER.debug("url for receive : {}", url.toString());
		
		// return url
		return new URL(url.toString());
	}	
}
