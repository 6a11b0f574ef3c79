package pipette;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Pipetman on a USB serial port (a device, not rebuilt here): reads commands on one
 * end of a pty pair (made by socat), un-escapes them (1B 07 is ESC, 1B 08 is CR, CR ends a
 * command) and writes each answer of {@link PipetmanCommands} as one CR-terminated line.
 * Start: {@code java pipette.SerialPipette /dev/pts/N [serialNumber]}.
 */
public class SerialPipette implements Runnable {

	public final PipetmanCommands commands;

	private final String device;

	public SerialPipette(String device, String serialNumber) {
		this.device = device;
		this.commands = new PipetmanCommands(serialNumber, "1.2.3");
	}

	public static void main(String[] args) {
		new SerialPipette(args[0], args.length > 1 ? args[1] : "PM00003").run();
	}

	@Override
	public void run() {
		try (InputStream in = new FileInputStream(device); OutputStream out = new FileOutputStream(device)) {
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			boolean escape = false;
			int b;
			while ((b = in.read()) >= 0) {
				if (escape) {
					command.write(b == 0x07 ? 0x1b : b == 0x08 ? 0x0d : b);
					escape = false;
				} else if (b == 0x1b) {
					escape = true;
				} else if (b == 0x0d) {
					String answer = commands.answer(new String(command.toByteArray(), StandardCharsets.ISO_8859_1));
					command.reset();
					out.write((answer + "\r").getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} else {
					command.write(b);
				}
			}
		} catch (IOException e) {
			// the pty closed: the pipette is unplugged
		}
	}
}
