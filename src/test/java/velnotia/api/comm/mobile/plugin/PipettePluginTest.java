/*
 * Shared helpers start the plugin with the Bluetooth preconditions met, scan for a
 * SimulatedBlePipette and connect to it, and the other pipette tests reuse start, connect and
 * call. The main test round-trips identity, date, counter and volume-limit commands. The simulated
 * pipette stores each set value under the matching get name. Finally the test checks that an
 * unknown or closed address is refused.
 */
package velnotia.api.comm.mobile.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import com.ralmevio.velnotia.CordovaHost;

/**
 * The plugin finds the simulated pipette, connects, and its commands are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class PipettePluginTest {

	/**
	 * Starts the plugin as Cordova does, scans for the pipette and connects to it.
	 *
	 * @return the scanned pipette, as the application passes it back
	 */
	static JSONObject connect(CordovaHost host, velnotiaApiPlugin plugin, SimulatedBlePipette pipette) throws Exception {
		CordovaHost.Callback scan = new CordovaHost.Callback();
		plugin.execute("startScan", new org.apache.cordova.CordovaArgs(new org.json.JSONArray("[[]]")), scan);
		// advertise reaches only scans already registered with the adapter, so it is retried every
		// 50 ms, up to 100 times (about 5 s), until one is.
		for (int i = 0; i < 100 && !pipette.advertise(); i++) {
			Thread.sleep(50);
		}
		// The first scan result is the pipette as JSON, and its string form is the device argument
		// of every later action.
		JSONObject device = new JSONObject(scan.next(5000).getMessage());
		plugin.execute("stopScan", new org.apache.cordova.CordovaArgs(new org.json.JSONArray()), new CordovaHost.Callback());
		CordovaHost.Callback connection = new CordovaHost.Callback();
		plugin.execute("connect", new org.apache.cordova.CordovaArgs(new org.json.JSONArray().put(device.toString())), connection);
		// State 2 is BluetoothProfile.STATE_CONNECTED.
		assertEquals(2, new JSONObject(connection.next(10000).getMessage()).getInt("state"));
		// lets the notifications be enabled before the first command
		Thread.sleep(500);
		return device;
	}

	static velnotiaApiPlugin start(CordovaHost host) {
		// Permissions, an enabled adapter and enabled location are set on Robolectric's shadows
		// before the plugin is created.
		shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
		return host.start(new velnotiaApiPlugin(), "velnotiaApiPlugin");
	}

	@Test
	public void scanConnectAndCommands() throws Exception {
		CordovaHost host = new CordovaHost();
		velnotiaApiPlugin plugin = start(host);
		SimulatedBlePipette pipette = new SimulatedBlePipette("C0:FF:EE:00:00:01", "PIPETMAN", "PM12345");
		JSONObject device = connect(host, plugin, pipette);
		assertEquals("PM12345", device.getJSONObject("manufacturerJSON").getString("serial_number"));
		assertEquals(14444, device.getJSONObject("manufacturerJSON").getInt("protocol_version"));

		String pipetteArg = device.toString();
		// identity: a NUS command, a GATT read of the model
		assertEquals("PM12345", call(plugin, "getSerialNumber", pipetteArg));
		// This is the part after the dash of the stored Pip.getId value M_P1000-3.10.02.
		assertEquals("3.10.02", call(plugin, "getFirmwareVersion", pipetteArg));
		// Read from the model characteristic of the device information service, which is set to
		// P1000M when the simulated GATT connects.
		assertEquals("P1000M", call(plugin, "getPipetteModel", pipetteArg));
		// dates
		assertEquals("OK", call(plugin, "setDateTime", pipetteArg, "1700000000"));
		assertEquals("1700000000", call(plugin, "getDateTime", pipetteArg));
		// counters
		long day = 1700000000000L;
		// The expected answer begins with the day of year of that instant in the default time
		// zone.
		int dayOfYear = java.time.Instant.ofEpochMilli(day).atZone(java.time.ZoneId.systemDefault()).getDayOfYear();
		assertEquals("OK", call(plugin, "setPipetteCountersOfOneDay", pipetteArg, day, 12, 3));
		assertEquals(dayOfYear + ";12;3", call(plugin, "getPipetteCountersOfOneDay", pipetteArg, day));
		// volume limit
		assertEquals("OK", call(plugin, "setVolumeLimit", pipetteArg, "500"));
		assertEquals("500", call(plugin, "getVolumeLimit", pipetteArg));
		assertTrue(pipette.commands.contains("##B,N,C:Pip.setVol=500"));
		// migration
		assertTrue(call(plugin, "runDataMigration", pipetteArg).contains("PM12345"));
		// a pipette that is not connected
		assertEquals("pipettePM2 device not found", call(plugin, "getSerialNumber", new JSONObject(pipetteArg).put("address", "C0:FF:EE:00:00:09").toString()));

		// close answers nothing; the pipette is no longer connected
		plugin.execute("close", new org.apache.cordova.CordovaArgs(new org.json.JSONArray().put(pipetteArg)), new CordovaHost.Callback());
		assertEquals("pipettePM2 device not found", call(plugin, "getSerialNumber", pipetteArg));
	}

	static String call(velnotiaApiPlugin plugin, String action, Object... args) throws Exception {
		PluginResult result = CordovaHost.call(plugin, action, 10000, args);
		// Falls back to getMessage for results that are not plain strings.
		return result.getStrMessage() != null ? result.getStrMessage() : result.getMessage();
	}
}
