/*
 * Queues device messages per message level, persists them as JSON in the work directory and
 * resends them oldest first when network use is allowed. CommunicationConfig entries per level,
 * read from the communication.config setting, cap how many messages a level keeps and decide
 * whether they are persisted. A consecutive-failure counter gates network use. Below the
 * configured maximum, a failure starts an access attempt; at the maximum, a thread waits the
 * configured delay, resets the counter and retries. Retries and resends run on new threads, and
 * the queue map is the monitor for their queue edits.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.tools.CommunicationConfig;
import com.ralmevio.eobject.backend.core.tools.DeviceMessageWrapper;
import com.ralmevio.eobject.backend.core.tools.helper.FileHelper;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link NetworkManager}
 */
public class DefaultNetworkManagerImpl extends NetworkManager {

	private static final String MESSAGES_FILE = "messages.json";

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultNetworkManagerImpl.class);

	/**
	 * Static flags: waiting is true while a delayed-retry thread runs, and trying is true while an
	 * access attempt runs. Each flag is set inside the started thread, not before it starts.
	 */
	private static boolean waiting = false;

	private static boolean trying = false;

	private int numberOfFailures;

	private Map<MessageLevel, CommunicationConfig> communicationConfigs = new HashMap<MessageLevel, CommunicationConfig>();

	private final Map<MessageLevel, Set<DeviceMessage>> messagesToSend = new HashMap<MessageLevel, Set<DeviceMessage>>();

	@Override
	public void init() {

		// initialize Map
		for (MessageLevel level : MessageLevel.values()) {
			// Every level first gets an empty queue and a default config, so lookups by level
			// never return null even when the JSON setting omits a level.
			this.messagesToSend.put(level, new HashSet<DeviceMessage>());
			CommunicationConfig conf = new CommunicationConfig();
			conf.setLevel(level);
			this.communicationConfigs.put(level, conf);
		}

		// set up configuration
		loadConfiguration();

		// load previous saved messages
		loadMessages();

		// check persisted messages
		checkMessagesWithConfig();

		// update persisted messages
		persistMessages();

		// resend messages at beginning
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
				}
				sendMessages();
			}
		}).start();

	}

	@Override
	public boolean isAllowedToAccessNetwork() {
		// With a maximum of 3, counts 0 to 2 allow access and 3 does not. An absent setting reads
		// as 0, which blocks access entirely.
		return this.numberOfFailures < ConfigurationManager.getInstance().getInt("network.maxNbOfFailures");
	}

	@Override
	public void failToAccessNetwork() {
		// The counter grows only while access is still allowed and no attempt is running, so it
		// stops at the maximum and ignores failures during an attempt.
		if (isAllowedToAccessNetwork() && !trying) {
			this.numberOfFailures++;
		}
		checkNetworkStatus();
	}

	@Override
	public void failToSendMessage(DeviceMessage deviceMessage) {
		if (isAllowedToAccessNetwork() && !trying) {
			this.numberOfFailures++;
		}
		synchronized (messagesToSend) {
			messagesToSend.get(deviceMessage.getLevel()).add(deviceMessage);
			checkMessagesWithConfig();
			persistMessages();
		}
		checkNetworkStatus();
	}

	@Override
	public void persistMessages() {
		// store messages
		DeviceMessageWrapper wrapper = new DeviceMessageWrapper();
		for (MessageLevel level : MessageLevel.values()) {
			// Only persistent levels are written. The whole file is rewritten each time, so queued
			// messages of other levels do not survive a restart.
			if (this.communicationConfigs.get(level).isPersistent()) {
				wrapper.getDeviceMessages().addAll(messagesToSend.get(level));
			}
		}
		try {
			String fileName = LaunchAgentParams.getWorkDirectory() + MESSAGES_FILE;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
			String content = gson.toJson(wrapper, DeviceMessageWrapper.class);
			FileHelper.writeContentInFile(fileName, content);
		} catch (IOException e) {
			LOGGER.warn("following exception was thrown", e);
		}
	}

	@Override
	public void loadMessages() {
		String fileName = LaunchAgentParams.getWorkDirectory() + MESSAGES_FILE;
		File file = new File(fileName);
		if (file.exists()) {
			try {
				// read file and extract content
				String content = FileHelper.getContentOfFile(fileName);
				// An absent or blank file leaves the queues unchanged; read and JSON errors are
				// logged, not thrown.
				if (content == null || content.trim().length() <= 0) {
					LOGGER.warn("content of file {} null or empty", fileName);
				} else {
					// convert json string into a DeviceMessageWrapper Object
					// (Gson)
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
					DeviceMessageWrapper wrapper = gson.fromJson(content, DeviceMessageWrapper.class);
					for (DeviceMessage msg : wrapper.getDeviceMessages()) {
						messagesToSend.get(msg.getLevel()).add(msg);
					}
				}
			} catch (IOException e) {
				LOGGER.warn("following exception was thrown", e);
			} catch (JsonParseException e) {
				LOGGER.warn("following exception was thrown", e);
			}
		}
	}

	private void checkNetworkStatus() {
		if (!isAllowedToAccessNetwork()) {
			// At the maximum, a single waiting thread sleeps for the configured delay, resets the
			// counter, tries access once and resends whatever the result.
			if (!waiting) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						waiting = true;
						int delay = ConfigurationManager.getInstance().getInt("network.timeToWaitAfterFailures");
						int maxNumberOfConsecutiveFailures = ConfigurationManager.getInstance()
								.getInt("network.maxNbOfFailures");
						LOGGER.info(
								"numberOfConsecutiveFailures={}, maxNumberOfConsecutiveFailures={}, wait {}ms before retrying network access",
								numberOfFailures, maxNumberOfConsecutiveFailures, delay);
						try {
							Thread.sleep(delay);
						} catch (Exception e) {
						}
						numberOfFailures = 0;
						if (networkAccessor != null) {
							networkAccessor.tryNetworkAccess();
						}
						sendMessages();
						waiting = false;
					}
				}).start();
			}
		} else {
			// Below the maximum, an attempt runs on its own thread only when an accessor is set
			// and no other attempt is running.
			if (!trying) {
				LOGGER.info("fail to access network, numberOfConsecutiveFailures={}, try access", numberOfFailures);
				if (networkAccessor != null) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							trying = true;
							callNetworkAccessor();
							trying = false;
						}
					}).start();
				}
			}
		}
	}

	private void callNetworkAccessor() {
		if (networkAccessor.tryNetworkAccess()) {
			this.numberOfFailures = 0;
			LOGGER.info("connected to network");
			sendMessages();
		}
	}

	/**
	 * Returns the message with the earliest date, or null for an empty collection; on equal dates
	 * the first one iterated wins.
	 */
	private DeviceMessage getOlderMessage(Collection<DeviceMessage> messages) {
		DeviceMessage older = null;
		if (messages.size() > 0) {
			older = (DeviceMessage) messages.toArray()[0];
			for (DeviceMessage msg : messages) {
				if (msg.getDate().getTime() < older.getDate().getTime()) {
					older = msg;
				}
			}
		}
		return older;
	}

	private void loadConfiguration() {
		String json = ConfigurationManager.getInstance().getString("communication.config");
		try {
			CommunicationConfig[] confs = new Gson().fromJson(json, CommunicationConfig[].class);
			for (CommunicationConfig conf : confs) {
				if (conf.getLevel() != null) {
					this.communicationConfigs.put(conf.getLevel(), conf);
					// Negative limits are clamped to 0, so that level keeps no messages. Entries
					// without a level are skipped, and any parse failure is logged while the
					// defaults stay.
					if (conf.getNumberKept() < 0) {
						conf.setNumberKept(0);
					}
				}
			}
		} catch (Throwable e) {
			LOGGER.warn("following exception was thrown", e);
		}
		LOGGER.info("communication configuration : {}", this.communicationConfigs);
	}

	private void checkMessagesWithConfig() {
		for (MessageLevel level : MessageLevel.values()) {
			// Drops the oldest messages until each level fits its limit; e.g. a limit of 2 with 3
			// queued removes the single oldest.
			while (this.messagesToSend.get(level).size() > this.communicationConfigs.get(level).getNumberKept()) {
				this.messagesToSend.get(level).remove(getOlderMessage(this.messagesToSend.get(level)));
			}
		}
	}

	private void sendMessages() {
		// Works on a snapshot taken under the lock, so messages queued after this call wait for a
		// later resend.
		final Collection<DeviceMessage> messages = new HashSet<DeviceMessage>();
		// add all messages to all to send
		synchronized (messagesToSend) {
			for (MessageLevel level : MessageLevel.values()) {
				messages.addAll(this.messagesToSend.get(level));
			}
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				int count = 0, countMax = 10;
				// resend messages if OK
				while (isAllowedToAccessNetwork() && messages.size() > 0) {
					DeviceMessage older = getOlderMessage(messages);
					// remove older message
					synchronized (messagesToSend) {
						// Each message leaves its queue before it is sent; the queues are then
						// trimmed and the file rewritten.
						messagesToSend.get(older.getLevel()).remove(older);
					}
					messages.remove(older);
					// resend older message by using senderImpl
					GatewayManager.getInstance().getSenderImpl().sendMessage(older);
					synchronized (messagesToSend) {
						checkMessagesWithConfig();
						persistMessages();
					}
					count++;
					// The loop pauses 1000 ms after every 11 sends: count reaches 11, exceeds 10
					// and resets to 0.
					if (count > countMax) {
						count = 0;
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}
				}
			}
		}).start();
	}

}
