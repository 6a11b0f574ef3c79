package pipette;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the simulated pipette (a device, not rebuilt here): answers the Pipetman's text commands
 * from its own state. A command "name=value" sets the value and is answered "ok"; a bare name is
 * answered with the value last set ("0" when none was); the identifier commands answer
 * "model-firmware" and the model command the model alone. Protocols are kept as they are downloaded ("Tb=", "Tn=", "Te"), listed ("pk")
 * and erased ("ep"). The bootloader commands ("Z3...") answer "OK,cmd[,data]" or "ERR,cmd,code",
 * and the program frames are checked and written into the component's memory.
 */
public class PipetmanCommands {

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	private String model = "M200";

	private final String firmware;

	/** protocols by position: "position,timestamp,name" and their task lines */
	public final Map<Integer, List<String>> protocols = new TreeMap<Integer, List<String>>();
	private List<String> downloading;

	/** status of the components USB (1) and BLE (2): 1 running firmware, 2 bootloader */
	private final int[] components = { 0, 1, 1 };

	/** memory of each component, written by the program frames */
	public final Map<Integer, Map<Integer, byte[]>> memory = new ConcurrentHashMap<Integer, Map<Integer, byte[]>>();

	public PipetmanCommands(String serialNumber, String firmware) {
		this.firmware = firmware;
		values.put("C32", serialNumber);
		values.put("C2", "12 MAR 2024");
		values.put("C22", "1500");
		values.put("C24", "500");
		values.put("C26", "12");
		values.put("C31", "0");
	}

	/**
	 * @return the value a command set, or null
	 */
	public String get(String name) {
		return values.get(name);
	}

	public synchronized String answer(String command) {
		switch (command) {
		case "%":
		case "&":
			return model + "-" + firmware;
		case "C0":
			return model;
		case "Te":
			return endProtocol();
		case "pk":
			return listProtocols();
		case "Z3":
			return "OK,Z3," + components[1] + "," + components[2];
		case "Z3Q":
			components[1] = 1;
			components[2] = 1;
			return "OK,Z3Q";
		default:
			break;
		}
		if (command.startsWith("Z3")) {
			return bootloader(command);
		}
		if (command.startsWith("Tb=")) {
			String[] fields = command.substring(3).split(",");
			downloading = new ArrayList<String>();
			downloading.add(fields[0] + "," + fields[2] + "," + fields[1]);
			return "ok";
		}
		if (command.matches("T\\d+=.*")) {
			if (downloading == null) {
				return "err";
			}
			downloading.add(command);
			return "ok";
		}
		if (command.startsWith("ep")) {
			String identifier = command.substring(2);
			for (Map.Entry<Integer, List<String>> protocol : protocols.entrySet()) {
				if (protocol.getValue().get(0).equals(identifier)) {
					protocols.remove(protocol.getKey());
					return "ok";
				}
			}
			return "err";
		}
		for (String mode : new String[] { "dP", "dR", "dM", "rR" }) {
			if (command.startsWith(mode)) {
				values.put(mode, command.substring(2));
				return "ok";
			}
		}
		int equal = command.indexOf('=');
		if (equal > 0) {
			String name = command.substring(0, equal);
			String value = command.substring(equal + 1);
			if (name.equals("C0")) {
				model = value;
			} else {
				values.put(name, value);
			}
			return "ok";
		}
		return values.getOrDefault(command, "0");
	}

	private String endProtocol() {
		if (downloading == null) {
			return "err";
		}
		protocols.put(Integer.valueOf(downloading.get(0).split(",")[0]), downloading);
		downloading = null;
		return "ok";
	}

	private String listProtocols() {
		StringBuilder list = new StringBuilder();
		for (List<String> protocol : protocols.values()) {
			list.append(list.length() == 0 ? "" : ",").append(protocol.get(0));
		}
		return list.length() == 0 ? "0,0,0" : list.toString();
	}

	private String bootloader(String command) {
		String name = command.substring(0, 3);
		int component;
		try {
			component = Integer.parseInt(command.substring(4, 5));
		} catch (RuntimeException e) {
			return "ERR," + name + ",1";
		}
		switch (name) {
		case "Z3U":
			components[component] = 2;
			return "OK,Z3U";
		case "Z3E":
			if (components[component] != 2) {
				return "ERR,Z3E,2";
			}
			memory.put(component, new LinkedHashMap<Integer, byte[]>());
			return "OK,Z3E";
		case "Z3P":
			return program(component, command.substring(6).getBytes(StandardCharsets.ISO_8859_1));
		case "Z3V":
			return memory.containsKey(component) && !memory.get(component).isEmpty() ? "OK,Z3V" : "ERR,Z3V,3";
		default:
			return "ERR," + name + ",1";
		}
	}

	/**
	 * A program frame: length, address (big-endian), data, 0xFF less the low byte of their sum.
	 */
	private String program(int component, byte[] frame) {
		int length = frame.length > 0 ? frame[0] & 0xff : -1;
		if (!memory.containsKey(component) || frame.length != length + 6) {
			return "ERR,Z3P,4";
		}
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i] & 0xff;
		}
		if ((0xff - (sum & 0xff)) != (frame[frame.length - 1] & 0xff)) {
			return "ERR,Z3P,5";
		}
		int address = ((frame[1] & 0xff) << 24) | ((frame[2] & 0xff) << 16) | ((frame[3] & 0xff) << 8) | (frame[4] & 0xff);
		byte[] data = new byte[length];
		System.arraycopy(frame, 5, data, 0, length);
		memory.get(component).put(address, data);
		return "OK,Z3P";
	}
}
