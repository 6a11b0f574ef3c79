/*
 * Loads three property files from the launch configuration directory, plus any files registered
 * through addProperties, and answers every lookup from a merged view rebuilt on each call.
 * setConfiguration writes each key into the set that already holds it and then rewrites every
 * file. init must run before the getters, or they see empty sets and return their defaults. A
 * missing file stops loading with a RuntimeException.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.ralmevio.eobject.backend.core.exception.ConfigurationException;
import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link ConfigurationManager}
 */
public class DefaultConfigurationManagerImpl extends ConfigurationManager {

	private static final String AUTH_PROPERTIES_FILE = "agent-auth.properties";

	private static final String CONFIG_PROPERTIES_FILE = "agent-cfg.properties";

	private static final String IOT_HUB_PROPERTIES_FILE = "iot-hub-cfg.properties";

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConfigurationManagerImpl.class);

	private Properties communicationConfig = new Properties();

	private Properties authConfig = new Properties();

	private Properties iotHubConfig = new Properties();

	/**
	 * Extra property sets, keyed by the file path they were read from and are written back to.
	 */
	private Map<String, Properties> additionalConfig = new HashMap<>();

	@Override
	public void init() {
		// Each path is the directory value joined directly with the file name, so the directory
		// needs its trailing separator.
		this.communicationConfig = loadProperties(LaunchAgentParams.getConfigDirectory() + CONFIG_PROPERTIES_FILE);
		this.authConfig = loadProperties(LaunchAgentParams.getConfigDirectory() + AUTH_PROPERTIES_FILE);
		this.iotHubConfig = loadProperties(LaunchAgentParams.getConfigDirectory() + IOT_HUB_PROPERTIES_FILE);

	}

	@Override
	public String getString(String key) {
		Properties config = getGlobalConfig();

		// Absent keys give an empty string and values are trimmed; the login is also lowercased,
		// e.g. " Admin " becomes "admin".
		String result = config.getProperty(key, "").trim();
		if ("agent.login".equals(key)) {
			result = config.getProperty(key, "").trim().toLowerCase();
		}
		return result;
	}

	@Override
	public int getInt(String key) {
		// Absent keys give 0; the value is not trimmed, and non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(getGlobalConfig().getProperty(key, "0"));
	}

	@Override
	public boolean getBoolean(String key) {
		// Only a case-insensitive "true" gives true; an absent key or any other text gives false.
		return Boolean.parseBoolean(getGlobalConfig().getProperty(key, "false"));
	}

	@Override
	public Map<String, String> getConfiguration() {
		Map<String, String> configuration = new HashMap<>();
		Properties globalConfig = getGlobalConfig();
		for (String key : globalConfig.stringPropertyNames()) {
			configuration.put(key, globalConfig.getProperty(key));
		}
		// The password entry is always overwritten with a mask, even when the key does not exist.
		configuration.put("agent.password", "?????");
		return configuration;
	}

	@Override
	public synchronized void setConfiguration(Map<String, String> configs) throws ConfigurationException {
		for (Map.Entry<String, String> entry : configs.entrySet()) {
			validateProperty(entry.getKey(), entry.getValue());
			// Auth is checked first, then communication, then the IoT hub set. A key held by none
			// of them goes to every additional set that holds it, and a key held nowhere is
			// dropped. Validation runs per entry, so an exception midway leaves earlier entries
			// changed in memory but unsaved.
			if (this.authConfig.containsKey(entry.getKey())) {
				this.authConfig.setProperty(entry.getKey(), entry.getValue());
			} else if (this.communicationConfig.containsKey(entry.getKey())) {
				this.communicationConfig.setProperty(entry.getKey(), entry.getValue());
			} else if (this.iotHubConfig.containsKey(entry.getKey())) {
				this.iotHubConfig.setProperty(entry.getKey(), entry.getValue());
			} else {
				for (Properties p : this.additionalConfig.values()) {
					if (p.containsKey(entry.getKey())) {
						p.setProperty(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		// then store
		storeProperties();
	}

	/**
	 * Registering the same path again replaces its earlier set.
	 */
	public final void addProperties(String fileName) {
		this.additionalConfig.put(fileName, loadProperties(fileName));
	}

	// HOOK

	public void validateProperty(String key, String value) throws ConfigurationException {
		// do nothing
	}

	// TOOL

	private Properties loadProperties(String fileName) {
		Properties p = new Properties();
		File file = new File(fileName);

		LOGGER.info("loading {}", file);
		if (!file.exists()) {
			throw new RuntimeException("file " + file + " not found");
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					p.load(fis);
				} finally {
					fis.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return p;
	}

	private void storeProperties() {
		// Copies the extra sets, adds the three main ones under their paths and writes each file
		// in full; a failed write is logged and the remaining files are still written.
		Map<String, Properties> props = new HashMap<>(this.additionalConfig);
		props.put(LaunchAgentParams.getConfigDirectory() + CONFIG_PROPERTIES_FILE, this.communicationConfig);
		props.put(LaunchAgentParams.getConfigDirectory() + AUTH_PROPERTIES_FILE, this.authConfig);
		props.put(LaunchAgentParams.getConfigDirectory() + IOT_HUB_PROPERTIES_FILE, this.iotHubConfig);
		for (Map.Entry<String, Properties> entry : props.entrySet()) {
			File file = new File(entry.getKey());
			LOGGER.info("store properties in {}", file);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					entry.getValue().store(fos, "");
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				LOGGER.error("following exception was thrown", e);
			}
		}
	}

	private Properties getGlobalConfig() {
		// Later putAll calls overwrite earlier ones, so a key defined twice takes its value from
		// the additional files first, then the IoT hub, auth and communication sets.
		Properties config = new Properties();
		config.putAll(this.communicationConfig);
		config.putAll(this.authConfig);
		config.putAll(this.iotHubConfig);
		for (Properties p : this.additionalConfig.values()) {
			config.putAll(p);
		}
		return config;
	}

}
