package pipette;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the simulated pipette (a device, not rebuilt here): answers the Pipetman's text commands
 * from its own state. A command "name=value" sets the value and is answered "ok"; a bare name is
 * answered with the value last set, "0" when none was. The model commands answer the identifier
 * "model-firmware".
 */
public class PipetmanCommands {

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	private String model = "M200";

	private final String firmware;

	public PipetmanCommands(String serialNumber, String firmware) {
		this.firmware = firmware;
		values.put("C32", serialNumber);
	}

	public String getModel() {
		return model;
	}

	/**
	 * @return the value a command set, or null
	 */
	public String get(String name) {
		return values.get(name);
	}

	public String answer(String command) {
		switch (command) {
		case "%":
		case "&":
		case "C0":
			return model + "-" + firmware;
		default:
			break;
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
}
