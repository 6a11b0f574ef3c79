package com.ralmevio.velnotia.device.internal.tools.helper;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper for the {@link SerialPort}.
 *	
 */
public abstract class SerialPortHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(SerialPortHelper.class);

	/**
	 * The port is opened at a fixed 38400 baud; other framing settings are left at the library
	 * defaults.
	 */
	private final static int BAUD_RATE = 38400;

	/**
	 * Opens the {@link SerialPort} for the given name.
	 * @param portName the {@link SerialPort} name.
	 * @return the {@link SerialPort}.
	 * @throws IOException on error.
	 */
	public static SerialPort openPort(String portName) throws IOException {
		// The returned port is open, and the caller must close it.
		LOGGER.info("opening serial port {} ...", portName);

		SerialPort port = SerialPort.getCommPort(portName);
		port.setBaudRate(BAUD_RATE);

		if (!port.openPort()) {
			throw new IOException(String.format("impossible to open port %s", portName));
		}

		LOGGER.info("baudrate is {}", port.getBaudRate());

		return port;
	}

	/**
	 * Checks if the {@link SerialPort} is already open.
	 * @param portName the {@link SerialPort} name.
	 * @return {@code true} if open, {@code false} else.
	 */
	public static boolean isOpen(String portName) {
		// Probes by trying to open the port. Any failure to open is reported as "already open",
		// whatever its cause. The port is always closed afterwards, which also releases a probe
		// that succeeded.
		LOGGER.info("checking if serial port {} is already open ...", portName);

		SerialPort port = SerialPort.getCommPort(portName);
		boolean alreadyOpen = false;

		try {
			if (!port.openPort()) {
				alreadyOpen = true;
			}

			LOGGER.info("port {} is open -> {}", portName, alreadyOpen);
		} finally {
			port.closePort();
		}

		return alreadyOpen;
	}
}
