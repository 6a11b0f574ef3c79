/*
 * Keeps the device subscriptions in a map keyed by subscription id, and mirrors that map to a JSON
 * file in the launch work directory. init first reloads the file. It then registers each
 * subscription declared on the gateway's service actions whose id is not yet known. Finally it
 * empties those declarations and saves the gateway, so on later starts they come only from the
 * file. add, update and remove each change the map and then rewrite the whole file through
 * storeSubscriptions.
 */
package com.ralmevio.eobject.backend.core.managers.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.EventDrivenSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.PeriodicSubscription;
import com.ralmevio.eobject.backend.core.tools.GatewaySubscriptionAdapter;
import com.ralmevio.eobject.backend.core.tools.SubscriptionWrapper;
import com.ralmevio.eobject.backend.core.tools.helper.FileHelper;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.model.Subscription;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultSubscriptionManagerImpl extends SubscriptionManager {

	private static final String SUBSCRIPTIONS_FILE = "subscriptions.json";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSubscriptionManagerImpl.class);
	
	/**
	 * Keyed by DeviceSubscription id; a later put with the same id replaces the earlier entry.
	 */
	private Map<String, DeviceSubscription> subscriptions;
	
	public DefaultSubscriptionManagerImpl() {
		
		this.subscriptions = new HashMap<String, DeviceSubscription>();
	}

	@Override
	public void init() {
		
		LOGGER.info("load subscriptions from file : {}", LaunchAgentParams.getWorkDirectory() + SUBSCRIPTIONS_FILE);
		
		// load existing subscriptions from subscriptions file
		
		File f = new File(LaunchAgentParams.getWorkDirectory() + SUBSCRIPTIONS_FILE);
		if (f.exists()) {
			try {
				
				// create gson object for use of GatewaySubscriptionAdapter and SubscriptionWrapper
				
				GsonBuilder gsonBuilder = new GsonBuilder();
				// storeSubscriptions builds the same adapter and date format, so what it writes is
				// read back with matching rules; changing one without the other breaks reloading.
				gsonBuilder.registerTypeAdapter(DeviceSubscription.class, new GatewaySubscriptionAdapter());
				gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
				Gson gson = gsonBuilder.create();
				
				try {
					
					String content = FileHelper.getContentOfFile(f.getAbsolutePath());
					
					// unmarshal file content with gson object
					SubscriptionWrapper wrapper = gson.fromJson(content, SubscriptionWrapper.class);
					
					// store all subscriptions in a map
					for (DeviceSubscription gs : wrapper.getSubscriptions()) {
						// Entries are put one at a time, so if an exception stops the loop, the
						// subscriptions read so far stay in the map and init goes on to the
						// configuration step.
						subscriptions.put(gs.getId(), gs);
					}
										
				} catch (IOException e) {
					LOGGER.warn("an IOException was thrown", e);
				}
			} catch (Throwable e) {
				// Any failure while parsing, such as malformed JSON, is only logged, so startup
				// continues with an empty or partial map.
				LOGGER.error("following exception was thrown", e);
			}
		}

		// read configuration of subscriptions to initialize (automatic initialization)
		
		for (Service service : GatewayManager.getInstance().getGateway().getServices()) {
			for (Action action : service.getActions()) {
				for (Subscription subscription : action.getSubscriptions()) {
					
					// Ids already loaded from the file are skipped, which keeps a declared
					// subscription from being created twice across restarts.
					if (subscriptions.get(subscription.getId()) == null) {
						
						// for any subscription on action, add it in subscriptions file
						
						Map<String, String> values = new HashMap<String, String>();
						// Copied into a fresh map, so the subscription message holds its own
						// values map rather than the declaration's.
						for (Map.Entry<String, String> entry : subscription.getActionValues().entrySet()) {
							values.put(entry.getKey(), entry.getValue());
						}
						
						DeviceSubscription deviceSubscription = null;
						
						// create correct type of subscription
						
						switch (GatewayManager.getInstance().getServiceImpl(service.getName()).getSubscriptionType(action.getName())) {
							case PERIODIC_SUBSCRIPTION:
								deviceSubscription = new PeriodicSubscription();
								break;
							case EVENT_DRIVEN_SUBSCRIPTION:
								deviceSubscription = new EventDrivenSubscription();
								break;
							default:
								// shall not be reached
								break;
						}
						
						DeviceMessage subscriptionMessage =  new DeviceMessage(); 
						subscriptionMessage.setDeviceId(GatewayManager.getInstance().getGateway().getId());
						subscriptionMessage.setServiceName(service.getName());
						subscriptionMessage.setActionName(action.getName());
						subscriptionMessage.setDate(new Date());
						subscriptionMessage.setRequestId(subscription.getId());
						subscriptionMessage.setType(MessageType.SUBSCRIPTION);
						subscriptionMessage.setLevel(MessageLevel.INFO);
						subscriptionMessage.setValidityTime(-1);
						subscriptionMessage.setValues(values);
						deviceSubscription.setSubscriptionMessage(subscriptionMessage);
						// The id comes from the request id, which is the declared subscription id,
						// so the map key matches the id checked above.
						deviceSubscription.setId(subscriptionMessage.getRequestId());
						
						// Each add rewrites the whole file, so n new declarations cause n writes;
						// the subscription is only registered here, not started.
						add(deviceSubscription);
					}
				}
				
				// empty subscriptions on action
				// subscriptions are accessible only through SubscriptionManager
				action.getSubscriptions().clear();
			}
		}
		
		// Persists the gateway after its action subscriptions were cleared, so the declarations
		// are not processed again on the next start.
		GatewayManager.getInstance().saveGateway();
	}

	@Override
	public Collection<String> getSubscriptionIds() {
		// Returns the map's live key view: it reflects later adds and removes, and removing
		// through it drops the subscription without rewriting the file.
		return subscriptions.keySet();
	}
	
	@Override
	public Collection<String> getPeriodicSubscriptionIds() {
		
		// Filters by runtime class into a new list; the order follows HashMap iteration and is
		// unspecified.
		List<String> result = new ArrayList<String>();
		for (String id : getSubscriptionIds()) {
			if (subscriptions.get(id) instanceof PeriodicSubscription) {
				result.add(id);
			}
		}
		return result;
	}
	
	@Override
	public Collection<String> getEventDrivenSubscriptionIds() {
		
		List<String> result = new ArrayList<String>();
		for (String id : getSubscriptionIds()) {
			if (subscriptions.get(id) instanceof EventDrivenSubscription) {
				result.add(id);
			}
		}
		return result;
	}

	@Override
	public DeviceSubscription get(String id) {
		return subscriptions.get(id);
	}

	@Override
	public synchronized boolean add(DeviceSubscription subscription) {
		// A put with an existing id replaces that entry, so add behaves like update.
		subscriptions.put(subscription.getId(), subscription);
		try {
			storeSubscriptions();
		} catch (IOException e) {
			LOGGER.warn("following exception was thrown", e);
		}
		// Returns true even when writing fails; the change stays in memory and the failure is only
		// logged.
		return true;
	}

	@Override
	public synchronized boolean update(DeviceSubscription subscription) {
		subscriptions.put(subscription.getId(), subscription);
		try {
			storeSubscriptions();
		} catch (IOException e) {
			LOGGER.warn("following exception was thrown", e);
		}
		return true;
	}

	@Override
	public synchronized boolean remove(String id) {
		// Removing an unknown id leaves the map unchanged, yet the file is still rewritten and
		// true is returned.
		subscriptions.remove(id);
		try {
			storeSubscriptions();
		} catch (IOException e) {
			LOGGER.warn("following exception was thrown", e);
		}
		return true;
	}

	private void storeSubscriptions() throws IOException {
		
		SubscriptionWrapper wrapper = new SubscriptionWrapper();
		// Every write serializes the full current set of subscriptions, not just the change.
		wrapper.getSubscriptions().addAll(subscriptions.values());
		
		String fileName = LaunchAgentParams.getWorkDirectory() + SUBSCRIPTIONS_FILE;
		
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(DeviceSubscription.class, new GatewaySubscriptionAdapter());
		gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Gson gson = gsonBuilder.create();
		
		String content =  gson.toJson(wrapper, SubscriptionWrapper.class);
		FileHelper.writeContentInFile(fileName, content);
	}
}
