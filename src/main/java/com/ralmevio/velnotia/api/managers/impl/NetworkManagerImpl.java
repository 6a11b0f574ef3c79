package com.ralmevio.velnotia.api.managers.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.velnotia.api.managers.ContextManager;
import com.ralmevio.velnotia.api.managers.PipetteManager;

/**
 * Tracks network availability and message sending failures, and synchronizes
 * data when the network becomes available again.
 */
public class NetworkManagerImpl extends NetworkManager {

	private final String TAG = "NetworkManagerImpl";

	// amount of times a message failed to send
	private int numberOfFailures;

	// state describing whether the network manager is waiting for a delay, and
	// just skip sending messages during this time
	private boolean waiting = false;
	
	// while set, failures are not counted
	private boolean trying = false;
	// time to wait after failures, from configuration
	private int delay;

	// number of failures before waiting a certain amount of time
	private int maxNumberOfConsecutiveFailures;

	// indicator for network available
	private ConnectivityManager connectivityManager;

	// broadcast receiver for networkAvailable Event
	private BroadcastReceiver broadcastReceiver = new NetworkBroadcastReceiver();
	
	// filter for networkAvailable Event
	private IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	
	public NetworkManagerImpl() {

	}

	@Override
	public void init() {
		Log.i(TAG, "NetworkManagerImpl init");
		// Both values come from configuration and throw if missing or non-numeric, so
		// ConfigurationManager must be initialised first.
		delay = ConfigurationManager.getInstance().getInt("network.timeToWaitAfterFailures");
		maxNumberOfConsecutiveFailures = ConfigurationManager.getInstance().getInt("network.maxNbOfFailures");
		Log.i(TAG, "numberOfConsecutiveFailures="+delay+", maxNumberOfConsecutiveFailures="+maxNumberOfConsecutiveFailures);
		// Needs the context from ContextManager; until init runs connectivityManager is null and
		// isAllowedToAccessNetwork throws.
		connectivityManager = (ConnectivityManager) ContextManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public void failToSendMessage(DeviceMessage deviceMessage) {

		// count messages that failed to send while the network is available
		if (isAllowedToAccessNetwork() && !trying) {
			numberOfFailures++;
		}
		
	}

	@Override
	public boolean isAllowedToAccessNetwork() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network yields false; connecting counts as available.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	@Override
	public void failToAccessNetwork() {
		Log.i(TAG, "failToAccessNetwork");
	}

	@Override
	public void loadMessages() {
		Log.i(TAG, "loadMessages");
	}

	@Override
	public void persistMessages() {
		Log.i(TAG, "persistMessages");
	}
	
	private void checkNetworkStatus(){
		Log.i(TAG, "checkNetworkStatus");
	}
	
	/**
	 * Delivers connectivity changes once registered with getFilter(); the receiver itself is not
	 * registered here.
	 */
	private class NetworkBroadcastReceiver extends BroadcastReceiver {

		private final static String TAG ="NetworkBroadcastReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {	
			Log.i(TAG, "onReceive intent Action = " + intent.getAction());
			// Events arriving before init are ignored, since isAllowedToAccessNetwork would throw
			// without the connectivity manager.
			if (connectivityManager != null) {
				boolean isConnected = NetworkManager.getInstance().isAllowedToAccessNetwork();
				Log.i(TAG, "onReceive Network is available = " + isConnected);
				try
				{
					if ( isConnected ){
						// synchronize off the main thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "onReceive Network available, synchronizeData");
								PipetteManager.synchronizeData();
							}
						}).start();
					}
					else{
						Log.i(TAG, "onReceive Network disconnected");
					}
				}
				catch(Exception e)
				{
					Log.e(TAG, "onReceive Network exception e:"+e);
				}
			}
			else{
				Log.i(TAG, "onReceive connectivityManager null!");
			}
		}
	}
	
	public BroadcastReceiver getBroadcastReceiver() {
		return broadcastReceiver;
	}
	
	public IntentFilter getFilter() {
		return filter;
	}

}
