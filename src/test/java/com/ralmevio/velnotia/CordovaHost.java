package com.ralmevio.velnotia;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;

/**
 * Plays Cordova's part for a plugin under Robolectric: the activity, the thread pool and the web
 * view it is given, and callbacks that keep the results sent to JavaScript.
 */
public class CordovaHost {

	public final Application app = RuntimeEnvironment.getApplication();

	public final ExecutorService threadPool = Executors.newCachedThreadPool();

	public final AppCompatActivity activity;

	public final CordovaInterface cordova;

	public final CordovaWebView webView;

	public CordovaHost() throws Exception {
		// appcompat's drawable manager preloads resources of its own, absent here
		Field instance = AppCompatDrawableManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, AppCompatDrawableManager.class.getDeclaredConstructor().newInstance());
		// get() without create() returns the activity without running its lifecycle.
		activity = Robolectric.buildActivity(AppCompatActivity.class).get();
		// Only these four methods are answered. Any other returns null, which throws
		// NullPointerException for a method with a primitive return type.
		cordova = (CordovaInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CordovaInterface.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getActivity":
						return activity;
					case "getContext":
						return app;
					case "getThreadPool":
						return threadPool;
					// Every permission counts as granted, so no permission request is ever made.
					case "hasPermission":
						return true;
					default:
						return null;
					}
				});
		// The web view answers only getContext. Results never reach it, since Callback keeps them
		// itself.
		webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CordovaWebView.class },
				(proxy, method, args) -> "getContext".equals(method.getName()) ? app : null);
	}

	/**
	 * Starts a plugin as Cordova does.
	 */
	public <T extends CordovaPlugin> T start(T plugin, String service) {
		// Empty preferences.
		plugin.privateInitialize(service, cordova, webView, new CordovaPreferences());
		return plugin;
	}

	/**
	 * A callback of JavaScript that keeps what it is sent.
	 */
	public static class Callback extends CallbackContext {

		/**
		 * Unbounded, so sendPluginResult never blocks. Results kept with keepCallback queue up in
		 * order.
		 */
		public final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<PluginResult>();

		public Callback() {
			super("callback", null);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			results.add(pluginResult);
		}

		/**
		 * @return the next result, running the main looper while waiting; null after the timeout
		 */
		public PluginResult next(long timeoutMillis) throws InterruptedException {
			long end = System.currentTimeMillis() + timeoutMillis;
			PluginResult result;
			// Each 20 ms without a result runs the main looper, so work the plugin posts to the
			// main thread can proceed. The wait may exceed the timeout by one poll.
			while ((result = results.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			return result;
		}
	}

	/**
	 * Runs an action and returns its first result.
	 */
	public static PluginResult call(CordovaPlugin plugin, String action, long timeoutMillis, Object... args) throws Exception {
		Callback callback = new Callback();
		plugin.execute(action, new org.apache.cordova.CordovaArgs(new JSONArray(args)), callback);
		// Only the first result is returned. Later ones stay in a callback no one keeps.
		return callback.next(timeoutMillis);
	}
}
