/*
 * Abstract holder of the gateway model and of the runtime objects built from it, shared as a
 * singleton named at launch. On the first getInstance the subclass is loaded and init runs.
 * loadGateway fills gateway, each declared service is instantiated from its implementation class
 * name, and the sender and receiver for the configured protocol are created. Callers then look
 * services up by name and take the sender and receiver from the getters, while saveGateway is left
 * to subclasses to persist the model.
 */
package com.ralmevio.eobject.backend.core.managers;

import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.services.GatewayService;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.Service;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GatewayManager {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(GatewayManager.class);
	
	private static GatewayManager instance;
	
	private static String implementationName;
	
	protected Gateway gateway;

	/**
	 * Keyed by service name; a later service with the same name replaces the earlier entry.
	 */
	protected Map<String, GatewayService> servicesImpl = new HashMap<String, GatewayService>();
	
	protected MessageSender messageSenderImpl;
	
	protected MessageReceiver messageReceiverImpl;
	
	public static synchronized GatewayManager getInstance(){
		if(instance == null){
			if (implementationName == null) {
				throw new RuntimeException("implementation of GatewayManager not specified in launch class");
			}
			try {
				instance =
						(GatewayManager) Thread.currentThread().getContextClassLoader().loadClass(implementationName).newInstance();
				instance.init();
			} catch (InstantiationException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				LOGGER.warn("following exception was thrown", e);
				throw new RuntimeException(e);
			}
		}
		return instance;
	}
	
	public static void setImplementationName(String implementationName) {
		GatewayManager.implementationName = implementationName;
	}
	
	public void init(){
		// Must run first and assign gateway, because the loop below reads its services.
		loadGateway();
		for (Service service : gateway.getServices()) {

			try {
				// Any load failure stops init with a RuntimeException, so services already put
				// into the map stay there, but the sender and receiver are not created.
				LOGGER.info("load of service : name={}, implName={}", new Object[] { service.getName(), service.getImplementation() });
				servicesImpl.put(service.getName(), (GatewayService) Thread.currentThread().getContextClassLoader()
						.loadClass(service.getImplementation()).newInstance());
			} catch (InstantiationException e) {
				LOGGER.error("an InstanciationException was thrown", e);
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				LOGGER.error("an IllegalAccessException was thrown", e);
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				LOGGER.error("an ClassNotFoundException was thrown", e);
				throw new RuntimeException(e);
			}
		}
		// Needs ConfigurationManager to be set up already. The configured text must equal a
		// constant name exactly: MQTT, for example, selects the Mqtt sender and receiver classes,
		// while an unknown value makes valueOf throw IllegalArgumentException.
		CommunicationProtocole protocole = CommunicationProtocole.valueOf(ConfigurationManager.getInstance().getString(
				ConfigurationManager.COMMUNICATION_PROTOCOLE_KEY));
		try {
			messageSenderImpl = (MessageSender) Thread.currentThread().getContextClassLoader().loadClass(protocole.getSenderImplName()).newInstance();
			messageReceiverImpl = (MessageReceiver) Thread.currentThread().getContextClassLoader().loadClass(protocole.getReceiverImplName())
					.newInstance();
		} catch (InstantiationException e) {
			LOGGER.error("an InstanciationException was thrown", e);
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			LOGGER.error("an IllegalAccessException was thrown", e);
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			LOGGER.error("an ClassNotFoundException was thrown", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Returns null for a name that was not among the gateway's services.
	 */
	public GatewayService getServiceImpl(String serviceName) {
		return servicesImpl.get(serviceName);
	}

	public MessageSender getSenderImpl() {
		return messageSenderImpl;
	}

	public MessageReceiver getReceiverImpl() {
		return messageReceiverImpl;
	}

	public Gateway getGateway() {
		return gateway;
	}
	
	public abstract void loadGateway();
	
	public abstract void saveGateway();
}
