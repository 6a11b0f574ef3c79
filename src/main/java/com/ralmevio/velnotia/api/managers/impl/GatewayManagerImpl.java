/*
 * Sets up the gateway at startup. It loads the gateway model from assets, then creates each
 * service's implementation by class name through the current thread's context class loader and
 * stores it in servicesImpl under the service name. Next it creates the message sender and
 * receiver classes named by the protocol configured under "communication.protocole". Reflection
 * failures are rethrown as RuntimeException, so init stops at the first class that cannot be
 * loaded or created. ConfigurationManager must already hold its values before init runs.
 */
package com.ralmevio.velnotia.api.managers.impl;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultGatewayManagerImpl;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.services.GatewayService;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.velnotia.api.helpers.AssetsHelper;
import com.ralmevio.velnotia.api.managers.CommunicationProtocoleAndroid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GatewayManagerImpl extends DefaultGatewayManagerImpl {
	
	private static final String TAG ="GatewayManagerImpl";

	private Map<String, DeviceSubscription> subscriptions = new HashMap<String, DeviceSubscription>();
	
	public boolean isReady(){
		// True only once a gateway has been loaded and carries an id.
		return gateway != null && gateway.getId() != null;
	}
	
	public boolean hasConnectedDevice(){
		// Dereferences gateway without a null check, so it must only be called after a gateway is
		// loaded.
		return gateway.getDevices() != null && gateway.getDevices().size() > 0;
	}
	
	@Override
	public void init() {
		
		Log.i(TAG, "init");
		
		// Must come first, because the loop below reads the services of the gateway this call
		// sets.
		loadGateway();
		for (Service service : gateway.getServices()) {
			Log.i(TAG, "service :" + service);
			try {
				Log.i(TAG, "init service load implementation" );
				// newInstance needs an accessible no-argument constructor. A class that does not
				// implement GatewayService fails the cast with a ClassCastException, which is not
				// among the caught exceptions.
				servicesImpl.put(service.getName(),(GatewayService)Thread.currentThread().getContextClassLoader().loadClass(service.getImplementation()).newInstance());
				Log.i(TAG, "init service load implementation done!" );
			}
			catch(java.lang.InstantiationException  e) {
				throw new RuntimeException(e);
			} catch(java.lang.IllegalAccessException  e) {
				throw new RuntimeException(e);
			} catch(ClassNotFoundException  e) {
				throw new RuntimeException(e);
			}
		}
	
		/**
		 * BEGIN COMMUNICATION Protocole Android
		 */	
		
		Log.i(TAG, "CommunicationProtocoleAndroid");
		// valueOf throws IllegalArgumentException when the configured string is not an enum
		// constant name; with the default configuration it is "IOT_HUB".
		CommunicationProtocoleAndroid protocole = CommunicationProtocoleAndroid.valueOf(ConfigurationManager.getInstance().getString("communication.protocole"));
		
		try{
			Log.i(TAG, "messageSenderImpl "+protocole.getSenderImplName());
			messageSenderImpl = (MessageSender) Thread.currentThread().getContextClassLoader().loadClass(protocole.getSenderImplName()).newInstance();
						
			Log.i(TAG, "messageReceiverImpl "+protocole.getReceiverImplName());
			messageReceiverImpl = (MessageReceiver) Thread.currentThread().getContextClassLoader().loadClass(protocole.getReceiverImplName()).newInstance();	
		}
		catch(java.lang.InstantiationException  e) {
			throw new RuntimeException(e);
		} catch(java.lang.IllegalAccessException  e) {
			throw new RuntimeException(e);
		} catch(ClassNotFoundException  e) {
			throw new RuntimeException(e);
		}
	}	
	
	@Override
	public void loadGateway(){
		Log.i(TAG, "loadGateway");
		try	{			
			// A JSONException is only logged, so gateway keeps whatever value it had before.
			gateway = AssetsHelper.loadGateway(); 			
		} catch(JSONException e){
			Log.i(TAG, "JSONException="+e);
		}
	}

	@Override
	public void saveGateway(){
		Log.i(TAG, "saveGateway");
		try	{			
			AssetsHelper.writeGateway(gateway); 			
		} catch(JSONException e){
			Log.i(TAG, "JSONException="+e);
		}	
	}
	
	public EndDevice getEndDeviceById(String deviceId){
			
		EndDevice result = null;
		Log.i(TAG, "getEndDeviceById deviceId = "+deviceId);
		Log.i(TAG, "getEndDeviceById gateway.getDevices()="+(gateway.getDevices().size()));
		
		// Linear scan that returns the first device whose id equals deviceId, or null when none
		// matches, including when deviceId is null. Each device must have a non-null id.
		for(EndDevice device : gateway.getDevices()){
			Log.i(TAG, "getEndDeviceById check with device.getId()="+device.getId());
			if(device.getId().equals(deviceId)){
				Log.i(TAG, "getEndDeviceById find = "+device);					
				result = device;
				break;
			}
		}			
		return result;
	}
}
