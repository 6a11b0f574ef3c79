package com.ralmevio.velnotia.device.api;

import com.ralmevio.velnotia.device.api.comm.ble.BLEConnector;
import com.ralmevio.velnotia.device.api.comm.usb.USBConnector;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg.BLED112Connector;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac.CBConnector;
import com.ralmevio.velnotia.device.internal.comm.usb.impl.USBConnectorImpl;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.OSHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.SerialPortHelper;
import com.ralmevio.velnotia.device.internal.tools.serial.MacSerialDeviceSearcher;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceInfo;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceSearcher;
import com.ralmevio.velnotia.device.internal.tools.serial.WinSerialDeviceSearcher;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root factory of the device API. This manager allows accessing a device in
 * USB, or in BLE using a BLED112 dongle or natively on OSX (using
 * CoreBluetooth). Generates the top-level objects ({@link BLEConnector},
 * {@link USBConnector}) used to get objects interfacing with a device. <br/>
 * <br/>
 * Depending on the hardware plugged in the computer, the device API finds the
 * connectors that are not already opened (BLED112, BLE on mac, USB Pipetman connectors). <br/>
 * On Mac, BLE access uses the native interface; on other systems, BLED112 dongles are
 * searched among the serial devices.
 */
public abstract class DeviceAPIManager {

	/**
	 * Shared by every static method; the class itself is never instantiated.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceAPIManager.class);
	/**
	 * Loaded once at class initialisation; a missing "api-version" bundle makes the class fail to
	 * load, not just getAPIVersion.
	 */
	private static final ResourceBundle VERSION = ResourceBundle.getBundle("api-version");

	/**
	 * VID and PID constants are compared byte-for-byte against what the serial searcher reports,
	 * so their parsed form must match the searcher's byte layout.
	 */
	private static final byte[] USB_PIPETMAN_VID = ByteHelper.fromString("0x1fd0");
	private static final byte[] USB_PIPETMAN_PID = ByteHelper.fromString("0x0102");
	private static final byte[] BLED112_VID = ByteHelper.fromString("0x2458");
	private static final byte[] BLED112_PID = ByteHelper.fromString("0x0001");

	/**
	 * Private constructor plus abstract class: only the static factory methods are meant to be
	 * used.
	 */
	private DeviceAPIManager() {
	}

	/**
	 * Returns the current version of the API
	 * 
	 * @return the API version.
	 */
	public static String getAPIVersion() {
		// Throws MissingResourceException if the bundle has no "version" key.
		return VERSION.getString("version");
	}

	/**
	 * Return all available BLE connectors that can be found. This can be found in
	 * different part of the system, depending on OS and BLE hardware device.
	 * 
	 * @return A collection of BLE connector objects.
	 * @throws DeviceAPIException
	 *             on serial device searcher error.
	 */
	public static Collection<BLEConnector> getAvailableBLEConnectors() throws DeviceAPIException {

		LOGGER.info("getting available BLE connectors...");
		// A HashSet, so duplicate connectors collapse only if the connector classes define equals
		// and hashCode.
		Collection<BLEConnector> bleConnectors = new HashSet<BLEConnector>();

		// On Mac the native CoreBluetooth connector is always returned and dongles are never
		// searched, even if a BLED112 is plugged in.
		if (OSHelper.isMac()) {
			LOGGER.info("OS is Mac");
			bleConnectors.add(new CBConnector());
		} else {
			// On an OS that is neither Windows nor Mac this throws, so non-Mac callers get an
			// exception rather than an empty set.
			SerialDeviceSearcher serialDeviceSearcher = getSerialDeviceSearcher();

			for (SerialDeviceInfo serialDeviceInfo : serialDeviceSearcher.getSerialDeviceInfos()) {

				if (isBLED112(serialDeviceInfo.getVid(), serialDeviceInfo.getPid())) {

					// Ports already open are skipped so a connector held elsewhere is not offered
					// twice; the set may therefore be empty.
					if (!SerialPortHelper.isOpen(serialDeviceInfo.getPort())) {
						LOGGER.info("detecting {} as BLED112", serialDeviceInfo);
						bleConnectors.add(new BLED112Connector(serialDeviceInfo));
					}
				}
			}
		}

		return bleConnectors;
	}

	/**
	 * Return all available USB connectors that can be found.
	 * 
	 * @return A collection of {@link USBConnector} objects.
	 * @throws DeviceAPIException
	 *             on serial device searcher error.
	 */
	public static Collection<USBConnector> getAvailableUSBConnectors() throws DeviceAPIException {

		LOGGER.info("getting USB connectors...");
		// The searcher is chosen before the loop, so an unsupported OS fails before any device is
		// examined.
		SerialDeviceSearcher serialDeviceSearcher = getSerialDeviceSearcher();
		Collection<USBConnector> usbConnectors = new HashSet<USBConnector>();

		for (SerialDeviceInfo serialDeviceInfo : serialDeviceSearcher.getSerialDeviceInfos()) {

			if (isUSBPipetman(serialDeviceInfo.getVid(), serialDeviceInfo.getPid())) {

				// Same open-port filter as for BLE: only free Pipetman ports are returned,
				// possibly none.
				if (!SerialPortHelper.isOpen(serialDeviceInfo.getPort())) {
					LOGGER.info("detecting {} as USB Pipetman", serialDeviceInfo);
					usbConnectors.add(new USBConnectorImpl(serialDeviceInfo));
				}
			}
		}

		return usbConnectors;
	}

	/**
	 * Return a serial device searcher compatible with the current OS. Windows and Mac OS
	 * are supported.
	 * 
	 * @return the appropriate {@link SerialDeviceSearcher} object specific to the OS.
	 * @throws DeviceAPIException
	 *             when the OS is not supported.
	 */
	private static SerialDeviceSearcher getSerialDeviceSearcher() throws DeviceAPIException {

		// Only Windows and Mac have searchers; every other OS ends in the exception below.
		SerialDeviceSearcher serialDeviceSearcher = null;

		if (OSHelper.isWindows()) {
			LOGGER.info("OS is Windows");
			serialDeviceSearcher = new WinSerialDeviceSearcher();
		} else if (OSHelper.isMac()) {
			LOGGER.info("OS is Mac");
			serialDeviceSearcher = new MacSerialDeviceSearcher();
		} else {
			throw new DeviceAPIException("no serial device searcher available for this OS...");
		}
		return serialDeviceSearcher;
	}

	/**
	 * Test if the given device is a USB Pipetman or not.
	 * 
	 * @param vid
	 *            the vendor ID of the serial device.
	 * @param pid
	 *            the product ID of the serial device.
	 * @return true if yes, false otherwise.
	 */
	private static boolean isUSBPipetman(byte[] vid, byte[] pid) {
		// Both VID and PID must match; a null vid or pid simply yields false through
		// Arrays.equals.
		return (Arrays.equals(USB_PIPETMAN_VID, vid) && Arrays.equals(USB_PIPETMAN_PID, pid));
	}

	/**
	 * Test if the given device is a BLED112 or not.
	 * 
	 * @param vid
	 *            the vendor ID of the serial device.
	 * @param pid
	 *            the product ID of the serial device.
	 * @return true if yes, false otherwise.
	 */
	private static boolean isBLED112(byte[] vid, byte[] pid) {
		// Matches only when both IDs are equal byte-for-byte to the BLED112 constants.
		return (Arrays.equals(BLED112_VID, vid) && Arrays.equals(BLED112_PID, pid));
	}
}
