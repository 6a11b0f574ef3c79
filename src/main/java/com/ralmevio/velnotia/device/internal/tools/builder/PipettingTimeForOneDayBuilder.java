/*
 * Decodes a byte array into a PipettingTimeForOneDay: ten time-of-day values, two bytes each, read
 * in sequence and converted with IntegerHelper. It follows the one-day counter decoding but with
 * two-byte fields, so the slots keep the same uneven split: 0h to 4h, then two-hour slots to 20h,
 * then 20h to 24h.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingTimeForOneDay;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PipettingTimeForOneDayBuilder {
	
	public static PipettingTimeForOneDay fromBytes(byte[] bytes) {
		PipettingTimeForOneDay pipettingTimeForOneDay = new PipettingTimeForOneDay();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// Each slot takes two bytes, so the ten slots use the first 20 bytes; bytes 0-1 feed 0h-4h
		// and bytes 18-19 feed 20h-24h.
		byte[] time = new byte[2];
		try {
			bais.read(time);
			pipettingTimeForOneDay.setFrom0HTo4H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom4HTo6H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom6HTo8H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom8HTo10H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom10HTo12H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom12HTo14H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom14HTo16H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom16HTo18H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom18HTo20H(IntegerHelper.fromBytes(time));
			bais.read(time);
			pipettingTimeForOneDay.setFrom20HTo24H(IntegerHelper.fromBytes(time));
		} catch (IOException e) {
		}
		return pipettingTimeForOneDay;
	}

}
