/*
 * Decodes a byte array into a PipettingCounterForOneDay: ten time-of-day counters read in
 * sequence, three bytes each, and converted with IntegerHelper. The slots are uneven: 0h to 4h
 * first, then two-hour slots up to 20h, then 20h to 24h.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCounterForOneDay;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PipettingCounterForOneDayBuilder {
	
	public static PipettingCounterForOneDay fromBytes(byte[] bytes) {
		PipettingCounterForOneDay pipettingCounterForOneDay = new PipettingCounterForOneDay();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		// Each counter takes three bytes, so the ten counters use the first 30 bytes and any bytes
		// after that are not read.
		byte[] counter = new byte[3];
		try {
			// Read order fixes the mapping: bytes 0-2 go to 0h-4h, bytes 3-5 to 4h-6h, and so on,
			// so reordering these pairs would shift every slot.
			bais.read(counter);
			pipettingCounterForOneDay.setFrom0HTo4H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom4HTo6H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom6HTo8H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom8HTo10H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom10HTo12H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom12HTo14H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom14HTo16H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom16HTo18H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom18HTo20H(IntegerHelper.fromBytes(counter));
			bais.read(counter);
			pipettingCounterForOneDay.setFrom20HTo24H(IntegerHelper.fromBytes(counter));
		} catch (IOException e) {
		}
		return pipettingCounterForOneDay;
	}

}
