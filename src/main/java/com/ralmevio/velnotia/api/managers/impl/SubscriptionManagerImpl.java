/*
 * Turns the subscriptions declared in the gateway model into live device subscriptions kept in an
 * id-keyed registry. init walks every service and action, asks the service implementation whether
 * the action is periodic or event-driven, and wraps the subscription's action values in a
 * SUBSCRIPTION DeviceMessage addressed with the gateway id. It registers each result through add
 * and then clears the action's declared list. GatewayManager must already have loaded the gateway
 * and its service implementations. add, update and remove are synchronized and each calls
 * storeSubscriptions; an IOException from that call is logged, not thrown.
 */
package com.ralmevio.velnotia.api.managers.impl;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.EventDrivenSubscription;
import com.ralmevio.eobject.backend.core.subscription.impl.PeriodicSubscription;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.model.Subscription;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SubscriptionManagerImpl extends SubscriptionManager {
	
	private static final String TAG = "@@SubscriptionManagerImpl";
		
	/**
	 * Keyed by subscription id; put replaces any entry with the same id, so add and update store
	 * subscriptions the same way.
	 */
	private Map<String, DeviceSubscription> subscriptions = new HashMap<String, DeviceSubscription>();
	
	@Override
	public void init() {
		
		for (Service service : GatewayManager.getInstance().getGateway().getServices()) {
			
			for (Action action : service.getActions()) {
				
				for (Subscription subscription : action.getSubscriptions()) {
					
					// Ids already in the registry are skipped, so when several actions declare the
					// same id, only the first one found is kept.
					if (subscriptions.get(subscription.getId()) == null) {
						// Copies the action values into a new map, so the message does not hold
						// the model's map.
						Map<String, String> values =  new HashMap<String, String>();
						for (Map.Entry<String, String> value : subscription.getActionValues().entrySet() ){
							values.put(value.getKey(), value.getValue());
						}
						DeviceSubscription deviceSubscription = null;
						GatewayManager.getInstance().getServiceImpl(service.getName()).getSubscriptionType( action.getName());
						// Chooses the concrete subscription class from the type the service
						// implementation reports for this action name.
						switch ( GatewayManager.getInstance().getServiceImpl(service.getName()).getSubscriptionType( action.getName())) {
							case PERIODIC_SUBSCRIPTION:
								deviceSubscription = new PeriodicSubscription();
								break;
								
							case EVENT_DRIVEN_SUBSCRIPTION:
								deviceSubscription = new EventDrivenSubscription();
								break;
								
							default:								
								break;
						}
						
						DeviceMessage subscriptionMessage = new DeviceMessage();
						subscriptionMessage.setDeviceId( GatewayManager.getInstance().getGateway().getId()); 
						subscriptionMessage.setServiceName( service.getName());
						subscriptionMessage.setActionName( action.getName());
						subscriptionMessage.setDate( new Date() );
						// The subscription id becomes the message request id, which is then reused
						// as the registry key, so the two always match.
						subscriptionMessage.setRequestId( subscription.getId());
						subscriptionMessage.setType( MessageType.SUBSCRIPTION );
						subscriptionMessage.setLevel( MessageLevel.INFO );
						subscriptionMessage.setValidityTime( -1 );
						subscriptionMessage.setValues( values );
						
						deviceSubscription.setSubscriptionMessage(subscriptionMessage);
						deviceSubscription.setId( subscriptionMessage.getRequestId());
						add(deviceSubscription);
					}
				}
				
				// Runs after every subscription of the action is handled, so a second init finds
				// nothing left to convert for that action.
				action.getSubscriptions().clear();
			}
		}		
	}


	@Override
	public Collection<String> getSubscriptionIds() {
		// HashMap.keySet is a live view, so later adds and removes show up in the returned
		// collection.
		return subscriptions.keySet();
	}
	
	@Override
	public Collection<String> getPeriodicSubscriptionIds() {

		Log.i(TAG, "getPeriodicSubscriptionIds");
		// A fresh list is built on each call, so callers get a snapshot filtered by the stored
		// object's class.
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
		
		Log.i(TAG, "getEventDrivenSubscriptionIds");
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
		Log.i(TAG, "add subscription:" + subscription);
		subscriptions.put(subscription.getId(), subscription);
		try {
			storeSubscriptions();
		}
		catch (IOException e) {
			// A storage failure is only logged, and the method still returns true.
			Log.w(TAG, "following exception was thrown" + e);
		}	
		return true;
	}

	@Override
	public synchronized boolean update(DeviceSubscription subscription) {
		Log.i(TAG, "update subscription:" + subscription);
		subscriptions.put(subscription.getId(), subscription);
		try {
			storeSubscriptions();
		}
		catch (IOException e) {
			Log.w(TAG, "following exception was thrown" + e);
		}
		return true;
	}

	@Override
	public synchronized boolean remove(String id) {
		Log.i(TAG, "remove subscription id:" + id);
		// Removing an unknown id changes nothing, and the method still returns true.
		subscriptions.remove(id);
		try {
			storeSubscriptions();
		}
		catch (IOException e) {
			Log.w(TAG, "following exception was thrown" + e);
		}
		return true;
	}
	
	private void storeSubscriptions() throws IOException{
		
	}
	
	
}
