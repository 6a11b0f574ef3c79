/*
 * Wraps one end device. The constructor instantiates each of the device's service implementation
 * classes by name and keeps them by service name. initAutoStartSubscriptions turns the
 * subscriptions declared on the device's actions into DeviceSubscriptions. It follows the same
 * steps as DefaultSubscriptionManagerImpl.init, except that the message carries the end device id
 * and the subscription type comes from the loaded implementations. Each new subscription is also
 * registered with SubscriptionManager and then started.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.services.EndDeviceService;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.EventDrivenSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.PeriodicSubscription;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.model.Subscription;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndDeviceTreatment {

	private static final Logger LOGGER = LoggerFactory.getLogger(EndDeviceTreatment.class);
	
	/**
	 * Maps service name to its loaded implementation; a service whose class fails to load or
	 * instantiate is absent from it.
	 */
	private Map<String, EndDeviceService> servicesImpl;
	
	private EndDevice endDevice;
	
	public EndDeviceTreatment(EndDevice endDevice) {
		
		this.servicesImpl = new HashMap<String, EndDeviceService>();
		this.endDevice = endDevice;
		
		for (Service service : endDevice.getServices()) {
			
			try {
				
				// creates all implementation of services for endDevice
				
				LOGGER.info("load of service : name={}, implName={}", service.getName(), service.getImplementation());
				// Loads through the thread's context class loader and calls the no-argument
				// constructor. The result must be an EndDeviceService, or the cast throws, and
				// that error is logged like any other.
				servicesImpl.put(service.getName(), 
						(EndDeviceService) Thread.currentThread().getContextClassLoader().loadClass(service.getImplementation()).newInstance());
			} catch (Throwable e) {
				LOGGER.error("an error occurred", e);
			}
		}
	}

	
    /**
     * Configures automatic subscriptions
     */
	public void initAutoStartSubscriptions() {

		// read configuration of subscriptions to initialize (automatic initialization)
		
		for (Service service : endDevice.getServices()) {
			for (Action action : service.getActions()) {
				for (Subscription subscription : action.getSubscriptions()) {
					
					// Subscriptions already registered under the same id are neither recreated nor
					// started here.
					if (SubscriptionManager.getInstance().get(subscription.getId()) == null) {
					
						// for any subscription on action, add it in subscriptions file
						
						Map<String, String> values = new HashMap<String, String>();
						for (Map.Entry<String, String> entry : subscription.getActionValues().entrySet()) {
							values.put(entry.getKey(), entry.getValue());
						}
						
						DeviceSubscription gatewaySubscription = null;
						
						// create correct type of subscription
						
						switch (servicesImpl.get(service.getName()).getSubscriptionType(action.getName())) {
							case PERIODIC_SUBSCRIPTION:
								gatewaySubscription = new PeriodicSubscription();
								break;
							case EVENT_DRIVEN_SUBSCRIPTION:
								gatewaySubscription = new EventDrivenSubscription();
								break;
							default:
								// shall not be reached
								break;
						}
						
						DeviceMessage subscriptionMessage =  new DeviceMessage(); 
						subscriptionMessage.setDeviceId(endDevice.getId());
						subscriptionMessage.setServiceName(service.getName());
						subscriptionMessage.setActionName(action.getName());
						subscriptionMessage.setDate(new Date());
						subscriptionMessage.setRequestId(subscription.getId());
						subscriptionMessage.setType(MessageType.SUBSCRIPTION);
						subscriptionMessage.setLevel(MessageLevel.INFO);
						subscriptionMessage.setValidityTime(-1);
						subscriptionMessage.setValues(values);
						
						LOGGER.debug("creating subscription with message {}", subscriptionMessage);
						
						gatewaySubscription.setSubscriptionMessage(subscriptionMessage);
						gatewaySubscription.setId(subscriptionMessage.getRequestId());
						
						// Registering before start means the subscription can already be looked up
						// by id in SubscriptionManager when it begins running.
						SubscriptionManager.getInstance().add(gatewaySubscription);
						
						// start subscription
						gatewaySubscription.start();
					}
				}
				
				// empty subscriptions on action
				// subscriptions are accessible only through SubscriptionManager
				action.getSubscriptions().clear();
			}
		}
		
		// Saves through GatewayManager after every action's declarations were cleared.
		GatewayManager.getInstance().saveGateway();
		
	}

	

	public EndDevice getEndDevice() {
		return endDevice;
	}


	public Map<String, EndDeviceService> getServicesImpl() {
		// Returns the live map, not a copy.
		return servicesImpl;
	}
	
	
	
	
}
