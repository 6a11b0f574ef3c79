/*
 * Reads and writes the gateway description as XML through JAXB, using gateway.xml in the launch
 * configuration directory and the gateway field inherited from GatewayManager. loadGateway must
 * succeed before anything reads the gateway, and its failures propagate as RuntimeException.
 * saveGateway only logs its failures, so callers get no signal that a save failed.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.core.model.Gateway;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link GatewayManager}
 */
public class DefaultGatewayManagerImpl extends GatewayManager {

	private static final String GATEWAY_FILE = "gateway.xml";

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultGatewayManagerImpl.class);

	@Override
	public void loadGateway() {
		try {
			LOGGER.info("load gateway description from {}", LaunchAgentParams.getConfigDirectory() + GATEWAY_FILE);
			FileInputStream fis = new FileInputStream(
					new File(LaunchAgentParams.getConfigDirectory() + GATEWAY_FILE));
			try {
				// A new JAXBContext is built on each call, and the unmarshalled root is cast to
				// Gateway and replaces the current one.
				this.gateway = (Gateway) JAXBContext.newInstance(Gateway.class).createUnmarshaller().unmarshal(fis);
			} catch (JAXBException e) {
				LOGGER.error("a JAXBException was thrown : {}", e);
				throw new RuntimeException(e);
			} finally {
				try {
					// Errors while closing after a read are ignored, so they never hide a
					// successful load or the exception that was thrown.
					fis.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			LOGGER.error("file not found : {}", LaunchAgentParams.getConfigDirectory() + GATEWAY_FILE);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Synchronized so that two saves cannot interleave their writes to the same file.
	 */
	@Override
	public synchronized void saveGateway() {
		try {
			LOGGER.info("save gateway description to {}", LaunchAgentParams.getConfigDirectory() + GATEWAY_FILE);
			FileOutputStream fos = new FileOutputStream(
					new File(LaunchAgentParams.getConfigDirectory() + GATEWAY_FILE));
			try {
				Marshaller marshaller = JAXBContext.newInstance(Gateway.class).createMarshaller();
				// Formatted output keeps the saved XML indented.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				marshaller.marshal(this.gateway, fos);
			} catch (JAXBException e) {
				LOGGER.error("a JAXBException was thrown", e);
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					LOGGER.warn("an IOException was thrown when closing an outputStream : {}", e);
				}
			}
		} catch (FileNotFoundException e) {
			LOGGER.error("following exception was thrown", e);
		}
	}

}
