/*
 * Builds SerialDeviceInfo records by asking WMI, through WMI4Java, for Win32_PnPEntity objects
 * whose Name contains each port name jSerialComm reports. An entry is kept only when its PnP
 * device id holds both "VID" and "PID" and the COM name cut from its Name by extractCommPort
 * equals the port exactly. The vendor and product ids are parsed out of the device id with
 * VID_PID_MF. A failure for one port is logged and the remaining ports are still searched.
 */
package com.ralmevio.velnotia.device.internal.tools.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.profesorfalken.wmi4java.WMI4Java;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinSerialDeviceSearcher implements SerialDeviceSearcher {

	/** constant "DeviceID" */
	private static final String DEVICE_ID = "DeviceID";

	/** constant "Name" */
	private static final String NAME = "Name";

	/** constant "PnPDeviceID" */
	private static final String PNP_DEVICE_ID = "PnPDeviceID";

	/** LOGGER */
	private static final Logger LOGGER = LoggerFactory.getLogger(WinSerialDeviceSearcher.class);

	/** VID/PID message format of a PnP device id */
	private static final MessageFormat VID_PID_MF = new MessageFormat("{2}VID_{0}&{3}PID_{1}&{4}");

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceSearcher#getSerialDeviceInfos()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<SerialDeviceInfo> getSerialDeviceInfos() {

		final Collection<SerialDeviceInfo> serialDeviceInfos = new HashSet<SerialDeviceInfo>();

		try {
			for (SerialPort sp : SerialPort.getCommPorts()) {
				String port = sp.getSystemPortName();
				try {
					LOGGER.info("looking for properties of port {}", port);
					// The Name filter is a wildcard match, so port COM1 also returns entities
					// whose Name contains COM12.
					for (Map<String, String> properties : WMI4Java
							.get()
							.properties(Arrays.asList(DEVICE_ID, NAME, PNP_DEVICE_ID))
							.filters(
									Arrays.asList(new StringBuilder().append("$_.Name -like \"*").append(port)
											.append("*\"").toString())).getWMIObjectList("Win32_PnPEntity")) {
						if (properties.isEmpty()) {
							LOGGER.warn("no properties found for port {}", port);
							continue;
						}

						LOGGER.info("having properties {} for port {}", properties, port);
						String name = properties.get(NAME);
						String pnpDeviceID = properties.get(PNP_DEVICE_ID);

						if (pnpDeviceID.contains("PID") && pnpDeviceID.contains("VID")) {
							// The exact comparison drops those wider wildcard matches.
							if (extractCommPort(name).equals(port)) {
								// Turning '+' and '\' into '&' gives VID_PID_MF its delimiters,
								// e.g. "USB\VID_1234&PID_5678\ABC" becomes
								// "USB&VID_1234&PID_5678&ABC", parsed to ids[0]="1234" and
								// ids[1]="5678".
								String pidVid = pnpDeviceID.replace("+", "&").replace("\\", "&");

								// A device id that does not fit the pattern throws ParseException,
								// so that port yields no record.
								Object[] ids = VID_PID_MF.parse(pidVid);
								byte[] vid = ByteHelper.fromString(ids[0].toString());
								byte[] pid = ByteHelper.fromString(ids[1].toString());

								SerialDeviceInfo serialDeviceInfo = new SerialDeviceInfo();
								serialDeviceInfo.setName(name);
								serialDeviceInfo.setPort(port);
								serialDeviceInfo.setVid(vid);
								serialDeviceInfo.setPid(pid);
								serialDeviceInfos.add(serialDeviceInfo);
								LOGGER.info("{} connected to OS", serialDeviceInfo);
							}
						}
					}
				} catch (Exception e) {
					// Only the current port is abandoned; the loop carries on with the next one.
					LOGGER.warn("exception while looking for properties of port {}", port, e);
				}
			}
		} catch (Throwable e) {
			// Catches Throwable, so a failure outside the per-port block, such as in getCommPorts,
			// still returns the records collected so far.
			LOGGER.warn("following exception was thrown", e);
		}

		return serialDeviceInfos;
	}

	/**
	 * extracts the COMxx port name from pnp device name
	 *
	 * @param portName
	 * @return
	 */
	private String extractCommPort(String portName) {
		LOGGER.info("extracting com port from {}", portName);
		// Keeps "COM" plus the digits after it, e.g. "Port (COM12)" gives "COM12"; a null return
		// makes the caller's equals call throw, which the per-port catch absorbs.
		if (portName.contains("COM")) {
			String port = portName.substring(portName.indexOf("COM"));

			// Index 3 is just past "COM"; with no digits after it the result is "COM" alone.
			int idx = 3;
			while (idx < port.length() && Character.isDigit(port.charAt(idx))) {
				idx++;
			}

			return port.substring(0, idx);
		} else {
			LOGGER.warn("{} does not contain 'COM'", portName);
			return null;
		}
	}
}
