package velnotia.api.comm.mobile.plugin;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * A pipette in Bluetooth range of Robolectric's adapter: it advertises, and behind its GATT (the
 * Nordic UART service and the device information) it answers the plugin's UnifiedProtocol commands
 * from its own state: what a set command writes is what the get command reads.
 */
public class SimulatedBlePipette {

	/**
	 * Nordic UART: the central writes commands to TX (…0002) and gets answers as notifications on
	 * RX (…0003).
	 */
	static final UUID NUS = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID NUS_TX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID NUS_RX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
	static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	/** the pipette in its bootloader: the DFU steps of the project's simulated pipette */
	private final pipette.SimulatedPipette bootloader;

	public final BluetoothDevice device;

	public final String serialNumber;

	/** values by get command */
	public final Map<String, String> values = new ConcurrentHashMap<String, String>();

	/** when set, the stages of a mode wait for the user instead of running at once */
	public volatile boolean waitForUser;

	/** the older text commands (protocols) and the Freescale bootloader: the project's simulated ones */
	public final pipette.PipetmanCommands text = new pipette.PipetmanCommands("", "1.2.3");

	/** set while the Freescale bootloader runs: the commands carry binary frames */
	private volatile boolean inFreescaleBootloader;

	/** every command received, in order */
	public final List<String> commands = new CopyOnWriteArrayList<String>();

	/**
	 * Bytes written so far that do not yet end in a command terminator; they wait for the next
	 * write.
	 */
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	/**
	 * One thread keeps notifications in the order they were sent and off the writer's thread.
	 */
	private final ExecutorService notifications = Executors.newSingleThreadExecutor();

	private BluetoothGatt gatt;

	private BluetoothGattCallback central;

	private BluetoothGattCharacteristic rx;

	/**
	 * @return a pipette in its Nordic DFU bootloader
	 */
	public static SimulatedBlePipette inBootloader(String address) {
		return new SimulatedBlePipette(address, "DfuGilsn", null);
	}

	public SimulatedBlePipette(String address, String name, String serialNumber) {
		this.serialNumber = serialNumber;
		// A null serial number means a pipette in its DFU bootloader: it advertises only its name
		// and offers the DFU service instead of NUS.
		this.bootloader = serialNumber == null ? new pipette.SimulatedPipette(pipette.SimulatedPipette.Kind.DFU, name, "", 9) : null;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		if (bootloader == null) {
			values.put("Pip.getSN", serialNumber);
			values.put("Pip.getId", "M_P1000-3.10.02");
		}
	}

	/**
	 * Name, manufacturer data (company, two letters and three-byte number of the serial number,
	 * last service date, battery) and the Nordic UART service, little-endian.
	 */
	public byte[] scanRecord() {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
		// Each advertising structure is length, type, data, where the length counts the type byte;
		// 0x09 is the complete local name.
		record.write(name.length + 1);
		record.write(0x09);
		record.writeBytes(name);
		if (bootloader != null) {
			return record.toByteArray();
		}
		// "PM12345" gives 'P', 'M', then 12345 = 0x003039 as 00 30 39; numbers above 24 bits lose
		// their high bits.
		int number = Integer.parseInt(serialNumber.substring(2));
		// 13 is the type byte 0xFF plus the 12 data bytes that follow.
		record.writeBytes(new byte[] { 13, (byte) 0xff, 0x00, 0x00, (byte) serialNumber.charAt(0), (byte) serialNumber.charAt(1),
				(byte) (number >> 16), (byte) (number >> 8), (byte) number, 0x5e, 0x0b, (byte) 0xe1, 0x00, 90 });
		// 16 UUID bytes plus the type 0x07, a complete list of 128-bit service UUIDs.
		record.write(17);
		record.write(0x07);
		for (int i = 0; i < 16; i++) {
			// On air the UUID is little-endian: the low byte of the least significant half comes
			// first (0x9E), and 0x6E comes last.
			long half = i < 8 ? NUS.getLeastSignificantBits() : NUS.getMostSignificantBits();
			record.write((int) (half >> (8 * (i % 8))));
		}
		return record.toByteArray();
	}

	/**
	 * Reports its advertisement to every scan of the adapter.
	 */
	public boolean advertise() {
		boolean seen = false;
		// Returns false when no scan is registered, which makes the caller retry.
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			scan.onLeScan(device, -60, scanRecord());
			seen = true;
		}
		return seen;
	}

	public pipette.SimulatedPipette getBootloader() {
		return bootloader;
	}

	/**
	 * Runs when the plugin opens GATT to this device; it builds the services the plugin discovers.
	 */
	private void connected(BluetoothGatt newGatt) {
		gatt = newGatt;
		if (bootloader != null) {
			BluetoothGattService dfu = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			rx = new BluetoothGattCharacteristic(DFU_CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
					| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
			rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
			dfu.addCharacteristic(rx);
			dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE));
			shadowOf(gatt).addDiscoverableService(dfu);
			shadowOf(gatt).allowCharacteristicNotification(rx);
			// The plugin's own callback is kept as the central and wrapped, so every write passes
			// through the pipette before the plugin sees its confirmation.
			central = shadowOf(gatt).getGattCallback();
			shadowOf(gatt).setGattCallback(new Pipette());
			// Bootloader answers go out on the notification thread, like NUS answers.
			bootloader.connect((uuid, value) -> notifications.execute(() -> {
				rx.setValue(value);
				central.onCharacteristicChanged(gatt, rx);
			}));
			gatt.connect();
			return;
		}
		BluetoothGattService nus = new BluetoothGattService(NUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		nus.addCharacteristic(new BluetoothGattCharacteristic(NUS_TX, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		rx = new BluetoothGattCharacteristic(NUS_RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		rx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
		nus.addCharacteristic(rx);
		BluetoothGattService information = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic model = new BluetoothGattCharacteristic(MODEL, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		model.setValue("P1000M");
		information.addCharacteristic(model);
		shadowOf(gatt).addDiscoverableService(nus);
		shadowOf(gatt).addDiscoverableService(information);
		shadowOf(gatt).allowCharacteristicNotification(rx);
		central = shadowOf(gatt).getGattCallback();
		shadowOf(gatt).setGattCallback(new Pipette());
		gatt.connect();
	}

	/** the central's callback, with the pipette listening to what is written */
	private class Pipette extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			central.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			central.onServicesDiscovered(g, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			central.onCharacteristicRead(g, c, value, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			central.onDescriptorWrite(g, d, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			byte[] value = c.getValue();
			central.onCharacteristicWrite(g, c, status);
			if (NUS_TX.equals(c.getUuid())) {
				written(value);
			} else if (bootloader != null) {
				bootloader.write(bytes(c.getUuid()), value);
				// A control-point write starting with 0x05 makes the pipette drop the connection,
				// as a restarting device does; an empty value would throw here.
				if (DFU_CONTROL_POINT.equals(c.getUuid()) && value[0] == 0x05) {
					disconnect();
				}
			}
		}
	}

	private static byte[] bytes(UUID uuid) {
		// The UUID as 16 big-endian bytes, the form the bootloader simulation takes.
		return java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}

	/**
	 * The pipette leaves the connection (it restarts).
	 */
	public void disconnect() {
		notifications.execute(() -> central.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED));
	}

	/**
	 * Commands end with CR, and with LF outside the Freescale bootloader, whose binary frames may
	 * hold LF; empty lines, such as the gap in CR LF, are skipped.
	 */
	private synchronized void written(byte[] data) {
		received.writeBytes(data);
		byte[] all = received.toByteArray();
		int start = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i] == '\r' || (all[i] == '\n' && !inFreescaleBootloader)) {
				String command = new String(all, start, i - start, StandardCharsets.ISO_8859_1);
				start = i + 1;
				if (!command.isEmpty()) {
					commands.add(command);
					String answer = inFreescaleBootloader ? freescale(command) : answer(command);
					if (answer != null) {
						notify(answer);
					}
				}
			}
		}
		// Keeps only the bytes after the last terminator for the next write.
		received.reset();
		received.write(all, start, all.length - start);
	}

	/**
	 * @return the Freescale bootloader's answer; a program frame follows "Z3P,1," escaped
	 *         (1B 07 is ESC, 1B 08 is CR), and "FIN" ends each one
	 */
	private String freescale(String command) {
		// Leading "FIN" markers left from earlier frames are dropped before the command is read.
		while (command.startsWith("FIN")) {
			command = command.substring(3);
		}
		int frame = command.indexOf("Z3P,1,");
		if (frame >= 0) {
			byte[] escaped = command.substring(frame + 6).getBytes(StandardCharsets.ISO_8859_1);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			for (int i = 0; i < escaped.length; i++) {
				// ESC 07 becomes ESC; ESC followed by any other byte becomes CR.
				plain.write(escaped[i] == 0x1b ? (escaped[++i] == 0x07 ? 0x1b : 0x0d) : escaped[i]);
			}
			return text.answer("Z3P,1," + plain.toString(StandardCharsets.ISO_8859_1));
		}
		if (command.startsWith("Z3Q")) {
			// Quitting returns the pipette to its CR/LF text commands.
			inFreescaleBootloader = false;
			return "OK,Z3Q";
		}
		return text.answer(command);
	}

	/** commands end with CR, the older ones with LF */
	private static int firstEnd(String text) {
		int cr = text.indexOf('\r');
		int lf = text.indexOf('\n');
		return cr < 0 ? lf : lf < 0 ? cr : Math.min(cr, lf);
	}

	/**
	 * @return the reply to a UnifiedProtocol command "##B,N,C:name[=p1;p2]"
	 */
	protected String answer(String command) {
		if (command.startsWith("Z3U,")) {
			// the bootloader is activated: the Nordic one restarts the pipette
			notify("OK," + command + "\r\n");
			// "Z3U,2" starts the Nordic bootloader, which restarts the pipette; any other value
			// enters the Freescale bootloader.
			if (command.equals("Z3U,2")) {
				disconnect();
			} else {
				inFreescaleBootloader = true;
				text.answer(command);
			}
			return null;
		}
		if (!command.startsWith("##B,")) {
			// Commands without the "##B," prefix are of the older text set and get their answer
			// wrapped in an "L:" frame.
			return "##N,B,L:" + legacy(command) + "\r\n";
		}
		// Skips the 8 characters of "##B,N,C:".
		String body = command.substring(8);
		int equal = body.indexOf('=');
		String name = equal < 0 ? body : body.substring(0, equal);
		String value;
		if (name.equals("Mde.conn")) {
			// Answers with the parameter in upper case: "on" gives "[ON]".
			value = body.substring(equal + 1).toUpperCase();
		} else if (name.startsWith("Mde.")) {
			// a stage of a mode: acknowledged, then started and ended by the user
			if (!waitForUser && !name.equals("Mde.cancel")) {
				notify("##N,B,A:" + name + "[OK]\r\n");
				notify("##N,B,T:SC;" + name + "\r\n");
				notify("##N,B,T:EC;" + name + "\r\n");
				return null;
			}
			value = "OK";
		} else if (name.contains(".set")) {
			// "Pip.setVol=500" stores "500" under "Pip.getVol", so the next get reads it back.
			values.put(name.replace(".set", ".get"), body.substring(equal + 1));
			value = "OK";
		} else if (name.contains(".reset")) {
			value = "OK";
		} else if (name.equals("Pip.mData")) {
			// Joins every stored value in the map's own order, which a ConcurrentHashMap does not
			// fix.
			value = String.join(";", values.values());
		} else {
			// A get of a value never set answers "0".
			value = values.getOrDefault(name, "0");
		}
		return "##N,B,A:" + name + "[" + value + "]\r\n";
	}

	/**
	 * @return the answer to a command of the older text set (protocols), capitalized as this
	 *         pipette sends it
	 */
	private String legacy(String command) {
		String answer = text.answer(command);
		// An empty answer stays empty; otherwise only its first letter is raised, e.g. "ok" gives
		// "Ok".
		return answer.isEmpty() ? answer : Character.toUpperCase(answer.charAt(0)) + answer.substring(1);
	}

	/**
	 * Sends a packet on the notify characteristic, in 20-byte chunks.
	 */
	public void notify(String packet) {
		byte[] bytes = packet.getBytes(StandardCharsets.UTF_8);
		// A 45-byte packet goes out as 20, 20 and 5 bytes, each as its own notification.
		for (int i = 0; i < bytes.length; i += 20) {
			byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
			notifications.execute(() -> {
				rx.setValue(chunk);
				central.onCharacteristicChanged(gatt, rx);
			});
		}
	}
}
