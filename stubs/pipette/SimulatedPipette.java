package pipette;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.gecp.DataParameter;
import com.ralmevio.velnotia.device.internal.gecp.GECPCode;
import com.ralmevio.velnotia.device.internal.gecp.GECPMessage;
import com.ralmevio.velnotia.device.internal.gecp.GECPType;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;
import com.ralmevio.velnotia.device.internal.tools.formatter.GECPMessageFormatter;
import com.ralmevio.velnotia.device.internal.tools.formatter.GECPMessageParameterFormatter;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.CRCHelper;

/**
 * Stand-in for a pipette in Bluetooth range (a device, not rebuilt here), behind the BLED112 and
 * CoreBluetooth stand-ins. Its GATT holds the data service of an MF button or a Pipetman, or the
 * Nordic DFU service of a pipette in its bootloader. GECP commands written to the data service are
 * read with the project's own formatter and answered on its notify characteristic: a write keeps
 * its values, a read gives them back; the Pipetman's text commands go to {@link PipetmanCommands}.
 * The DFU service answers each control-point step and keeps the image it receives.
 */
public class SimulatedPipette {

	public enum Kind {
		MF_BUTTON, PIPETMAN, DFU
	}

	/**
	 * A characteristic of the GATT; UUIDs are big-endian.
	 */
	public static final class Characteristic {
		public final byte[] service;
		public final byte[] uuid;
		public final boolean notifies;

		Characteristic(String service, String uuid, boolean notifies) {
			this.service = ByteHelper.fromString(service);
			this.uuid = ByteHelper.fromString(uuid);
			this.notifies = notifies;
		}
	}

	private static final String DFU_SERVICE = "000015301212efde1523785feabcd123";
	private static final byte[] DFU_CONTROL_POINT = ByteHelper.fromString("000015311212efde1523785feabcd123");
	private static final byte[] DFU_PACKET = ByteHelper.fromString("000015321212efde1523785feabcd123");
	private static final byte[] DFU_VERSION = ByteHelper.fromString("000015341212efde1523785feabcd123");

	/**
	 * The pipettes the stand-ins find when they scan.
	 */
	public static final List<SimulatedPipette> IN_RANGE = new CopyOnWriteArrayList<SimulatedPipette>(Arrays.asList(
			new SimulatedPipette(Kind.MF_BUTTON, "MF-BUTTON", "MFB0001", 1),
			new SimulatedPipette(Kind.PIPETMAN, "PIPETMAN", "PM00002", 2),
			new SimulatedPipette(Kind.DFU, "DfuGilsn", "", 3)));

	public static SimulatedPipette inRange(Kind kind) {
		for (SimulatedPipette pipette : IN_RANGE) {
			if (pipette.kind == kind) {
				return pipette;
			}
		}
		return null;
	}

	private final Kind kind;
	private final String name;
	private final String serialNumber;
	private final byte[] address;
	private final List<Characteristic> gatt = new ArrayList<Characteristic>();
	private final byte[] rx;
	private final byte[] tx;

	/** GECP values kept by data id */
	private final Map<String, List<MessageParameter>> values = new ConcurrentHashMap<String, List<MessageParameter>>();

	/** encoded pipetting events, each read once */
	public final ConcurrentLinkedQueue<byte[]> pipettingEvents = new ConcurrentLinkedQueue<byte[]>();

	public final PipetmanCommands commands;

	private final StringBuilder frame = new StringBuilder();
	private final ExecutorService notifications = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "simulated-pipette");
		t.setDaemon(true);
		return t;
	});
	private volatile BiConsumer<byte[], byte[]> notifier;

	/** DFU steps seen on the control point, in order */
	public final List<String> dfuSteps = new CopyOnWriteArrayList<String>();
	private final ByteArrayOutputStream image = new ByteArrayOutputStream();
	private final ByteArrayOutputStream initPacket = new ByteArrayOutputStream();
	private String dfuState = "";
	private int imageSize;
	private int receiptEvery;
	private int packets;

	public SimulatedPipette(Kind kind, String name, String serialNumber, int number) {
		this.kind = kind;
		this.name = name;
		this.serialNumber = serialNumber;
		this.address = new byte[] { (byte) 0xC0, (byte) 0xFF, (byte) 0xEE, 0, 0, (byte) number };
		this.commands = new PipetmanCommands(serialNumber, "1.2.3");
		String service = kind == Kind.MF_BUTTON ? "6e400001b5a3f393e0a9e50e24dcca9e" : "6f400001b5a3f393e0a9e50e24dcca9f";
		if (kind == Kind.DFU) {
			gatt.add(new Characteristic(DFU_SERVICE, "000015311212efde1523785feabcd123", true));
			gatt.add(new Characteristic(DFU_SERVICE, "000015321212efde1523785feabcd123", false));
			gatt.add(new Characteristic(DFU_SERVICE, "000015341212efde1523785feabcd123", false));
			rx = null;
			tx = null;
		} else {
			rx = ByteHelper.fromString(service.replace("0001b5", "0002b5"));
			tx = ByteHelper.fromString(service.replace("0001b5", "0003b5"));
			gatt.add(new Characteristic(service, ByteHelper.toHexString(rx), false));
			gatt.add(new Characteristic(service, ByteHelper.toHexString(tx), true));
		}
		values.put("32", Collections.<MessageParameter>singletonList(new StringParameter(serialNumber)));
	}

	public String getName() {
		return name;
	}

	public byte[] getAddress() {
		return address;
	}

	public List<Characteristic> getGatt() {
		return gatt;
	}

	/**
	 * @return the UUIDs of the services it advertises, big-endian
	 */
	public List<byte[]> getServiceUuids() {
		return Collections.singletonList(gatt.get(0).service);
	}

	/**
	 * @return status byte, protocol version (little-endian) and serial number; none in DFU mode
	 */
	public byte[] getManufacturerData() {
		if (kind == Kind.DFU) {
			return null;
		}
		ByteBuffer data = ByteBuffer.allocate(3 + serialNumber.length()).order(ByteOrder.LITTLE_ENDIAN);
		data.put((byte) 0x80).putShort((short) 14444).put(serialNumber.getBytes(StandardCharsets.US_ASCII));
		return data.array();
	}

	/**
	 * @return the firmware image received through DFU
	 */
	public byte[] getImage() {
		return image.toByteArray();
	}

	/**
	 * Connects a central; notifications go to it as (characteristic UUID, value).
	 */
	public void connect(BiConsumer<byte[], byte[]> notifier) {
		this.notifier = notifier;
	}

	public void disconnect() {
		this.notifier = null;
	}

	public byte[] read(byte[] uuid) {
		if (Arrays.equals(uuid, DFU_VERSION)) {
			// The DFU revision is fixed here; a real bootloader reports its own.
			return new byte[] { 0x08, 0x00 };
		}
		return new byte[0];
	}

	public synchronized void write(byte[] uuid, byte[] data) {
		if (Arrays.equals(uuid, rx)) {
			gecp(data);
		} else if (Arrays.equals(uuid, DFU_CONTROL_POINT)) {
			controlPoint(data);
		} else if (Arrays.equals(uuid, DFU_PACKET)) {
			packet(data);
		}
	}

	private void notify(byte[] uuid, byte[] value) {
		notifications.execute(() -> {
			BiConsumer<byte[], byte[]> central = notifier;
			if (central != null) {
				central.accept(uuid, value);
			}
		});
	}

	// ---------------------------------------------------------------- GECP

	private void gecp(byte[] data) {
		frame.append(new String(data, StandardCharsets.ISO_8859_1));
		int end = frame.indexOf("]?");
		if (end < 0) {
			return;
		}
		String text = frame.substring(0, end + 2);
		frame.delete(0, end + 2);
		GECPMessage response = new GECPMessage();
		response.setType(GECPType.RSP);
		try {
			GECPMessage request = GECPMessageFormatter.fromString(text);
			response.setSequenceID(request.getSequenceID());
			response.setSourceID(request.getDestinationID());
			response.setDestinationID(request.getSourceID());
			response.setParameters(answer(request.getParameters()));
			response.setCode(GECPCode.COMMAND_COMPLETED_SUCCESSFULLY);
		} catch (DeviceAPIException | RuntimeException e) {
			response.setCode(GECPCode.INVALID_COMMAND_NAME);
		}
		byte[] bytes = GECPMessageFormatter.toString(response).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < bytes.length; i += 20) {
			notify(tx, Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20)));
		}
	}

	private List<MessageParameter> answer(List<MessageParameter> parameters) {
		String name = parameters.get(0).getData().toString();
		boolean write = name.startsWith("W");
		String id = name.substring(1);
		List<MessageParameter> arguments = new ArrayList<MessageParameter>(parameters.subList(1, parameters.size()));
		if (!write && !name.startsWith("R")) {
			throw new IllegalArgumentException(name);
		}
		if (kind == Kind.PIPETMAN && Arrays.asList("112", "113", "114").contains(id)) {
			Object command = arguments.get(0).getData();
			// one text command, which GECP split at its commas: joined again
			String text = command instanceof byte[] ? new String((byte[]) command, StandardCharsets.ISO_8859_1)
					: GECPMessageParameterFormatter.toString(arguments);
			return Collections.<MessageParameter>singletonList(new StringParameter(commands.answer(text)));
		}
		if (write) {
			values.put(id, arguments);
			return new ArrayList<MessageParameter>();
		}
		if (id.equals("1")) {
			byte[] event = pipettingEvents.poll();
			return Collections.<MessageParameter>singletonList(new DataParameter(event == null ? new byte[0] : event));
		}
		if (id.equals("2") && !values.containsKey(id)) {
			return Collections.<MessageParameter>singletonList(new StringParameter(String.valueOf(System.currentTimeMillis() / 1000)));
		}
		return values.getOrDefault(id, Collections.<MessageParameter>singletonList(new StringParameter("0")));
	}

	// ---------------------------------------------------------------- DFU

	private void controlPoint(byte[] data) {
		switch (data[0]) {
		// Start ignores the image-type byte in data[1], which in legacy DFU says which kinds of
		// image follow.
		case 0x01:
			dfuSteps.add("start");
			dfuState = "size";
			break;
		case 0x02:
			dfuSteps.add(data[1] == 0 ? "init" : "init complete");
			dfuState = data[1] == 0 ? "init" : "";
			if (data[1] != 0) {
				respond(0x02, 0x01);
			}
			break;
		case 0x08:
			dfuSteps.add("receipt every " + (data[1] & 0xff));
			receiptEvery = (data[1] & 0xff) | ((data.length > 2 ? data[2] & 0xff : 0) << 8);
			break;
		case 0x03:
			dfuSteps.add("receive image");
			dfuState = "image";
			packets = 0;
			break;
		case 0x04:
			dfuSteps.add("validate");
			byte[] init = initPacket.toByteArray();
			int crc = CRCHelper.getCRC16CCITT(image.toByteArray());
			boolean valid = init.length >= 2 && (init[init.length - 2] & 0xff) == (crc & 0xff)
					&& (init[init.length - 1] & 0xff) == ((crc >> 8) & 0xff);
			respond(0x04, valid ? 0x01 : 0x05);
			break;
		// Nothing resets here, unlike a real bootloader, which restarts into the new application
		// and drops the link.
		case 0x05:
			dfuSteps.add("activate and reset");
			break;
		// Legacy DFU's reset (0x06) and report-received-size (0x07) operations also end up here
		// and are answered as not supported.
		default:
			respond(data[0], 0x03);
		}
	}

	private void packet(byte[] data) {
		switch (dfuState) {
		case "size":
			// Legacy DFU sends three little-endian sizes with the application's last; only that
			// one is kept and the other two are ignored.
			imageSize = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
			dfuState = "";
			respond(0x01, 0x01);
			break;
		case "init":
			initPacket.write(data, 0, data.length);
			break;
		case "image":
			image.write(data, 0, data.length);
			packets++;
			if (image.size() >= imageSize) {
				dfuState = "";
				respond(0x03, 0x01);
			} else if (receiptEvery > 0 && packets % receiptEvery == 0) {
				notify(DFU_CONTROL_POINT, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(image.size()).array());
			}
			break;
		default:
			break;
		}
	}

	private void respond(int operation, int status) {
		notify(DFU_CONTROL_POINT, new byte[] { 0x10, (byte) operation, (byte) status });
	}
}
