/*
 * Collects, once at construction, the serial ports whose system names start with "tty", and later
 * matches them against USB devices listed by the macOS system_profiler command.
 * getSerialDeviceInfos reads the command's text output line by line, remembers the latest Product
 * ID and Vendor ID, and on each Serial Number line looks for a collected port name ending with
 * that serial number. Each match becomes a SerialDeviceInfo whose name and port are both that tty
 * name.
 */
package com.ralmevio.velnotia.device.internal.tools.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacSerialDeviceSearcher implements SerialDeviceSearcher {

	/**
	 * LOGGER
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MacSerialDeviceSearcher.class);

	/**
	 * collected ttyXXX port names
	 */
	private Set<String> portNames = new HashSet<String>();

	/**
	 * default ctor
	 */
	public MacSerialDeviceSearcher() {
		for (SerialPort sp : SerialPort.getCommPorts()) {
			if (sp.getSystemPortName().startsWith("tty")) {
				LOGGER.info("detected serial port {}", sp.getSystemPortName());
				portNames.add(sp.getSystemPortName());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceSearcher#getSerialDeviceInfos()
	 */
	@Override
	public Collection<SerialDeviceInfo> getSerialDeviceInfos() {
		final Collection<SerialDeviceInfo> serialDeviceInfos = new HashSet<SerialDeviceInfo>();

		/* try to read the serial number from system */
		try {
			// A failure to start the command or read its output lands in the outer catch, which
			// logs it and returns whatever was collected so far.
			final Process p = Runtime.getRuntime().exec("system_profiler SPUSBDataType");

			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				byte[] pid = null;
				byte[] vid = null;
				String line = null;
				// pid and vid keep the latest values read, so each Serial Number line is paired
				// with the IDs printed before it.
				while ((line = br.readLine()) != null) {
					if (line.contains("Product ID")) {
						// Keeps the first word after the first colon, e.g. "  Product ID: 0x1234
						// (x)" gives "0x1234".
						pid = ByteHelper.fromString(line.split(":")[1].trim().split(" ")[0]);
						continue;
					}

					if (line.contains("Vendor ID")) {
						vid = ByteHelper.fromString(line.split(":")[1].trim().split(" ")[0]);
						continue;
					}

					if (line.contains("Serial Number")) {
						// The serial number is the trimmed text between the first and any second
						// colon.
						final String serialNumber = line.split(":")[1].trim();
						final String portName = getPortName(serialNumber);
						if (portName != null) {
							SerialDeviceInfo serialDeviceInfo = new SerialDeviceInfo();
							serialDeviceInfo.setPid(pid);
							serialDeviceInfo.setVid(vid);
							serialDeviceInfo.setName(portName);
							serialDeviceInfo.setPort(portName);
							serialDeviceInfos.add(serialDeviceInfo);

							LOGGER.info("{} connected to OS", serialDeviceInfo);
						}
					}
				}
			} finally {
				br.close();
			}
		} catch (Throwable e) {
			LOGGER.error("following exception was thrown", e);
		}

		return serialDeviceInfos;
	}

	/**
	 * retrieves tty port name from given serial number
	 *
	 * @param serialNumber
	 * @return
	 */
	private String getPortName(String serialNumber) {

		// Returns the first name ending with the serial number, in HashSet order, or null when
		// none does; an empty serial number matches any name.
		for (String name : portNames) {
			if (name.endsWith(serialNumber))
				return name;
		}

		return null;
	}
}
