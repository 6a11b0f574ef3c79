package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.api.model.ble.StatusErrorSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the helper for the {@link StatusErrorSystem}.
 *
 */
public abstract class StatusErrorSystemHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(StatusErrorSystemHelper.class);

	/**
	 * Gets the {@link StatusErrorSystem} from the given byte.
	 * @param data the byte.
	 * @return the {@link StatusErrorSystem}.
	 */
	public static StatusErrorSystem fromByte(byte data) {
		// Only bits 7, 6, 1 and 0 are read; the other bits are ignored.
		StatusErrorSystem result = new StatusErrorSystem();

		// The byte is promoted to int with sign extension, but masking with 0x80 still yields 128
		// when bit 7 is set, so the test is true for negative bytes.
		result.setServiceAlarmDeactivated((data & 0x80) > 0);
		result.setMode((data & (byte)0x40) > 0);
		result.setLowBatteryLevel((data & (byte)0x02) > 0);
		result.setForceSensorAlarm((data & (byte)0x01) > 0);

		return result;
	}

	/**
	 * Converts the given {@link StatusErrorSystem} into byte.
	 * @param status the {@link StatusErrorSystem}.
	 * @return the byte.
	 */
	public static byte toByte(StatusErrorSystem status) {
		// Mirrors fromByte bit for bit, so a round trip keeps the four flags and clears bits 2 to
		// 5.
		byte data = 0;

		data |= (status.getServiceAlarmDeactivated() ? (byte)0x80 : 0);
		data |= (status.getMode() ? (byte)0x40 : 0);
		data |= (status.getLowBatteryLevel() ? (byte)0x02 : 0);
		data |= (status.getForceSensorAlarm() ? (byte)0x01 : 0);

		return data;
	}
}
