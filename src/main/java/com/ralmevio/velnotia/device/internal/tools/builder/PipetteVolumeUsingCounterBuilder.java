/*
 * Decodes a byte array into a PipetteVolumeUsingCounter that holds four counters, one for each
 * quarter of the pipette volume. Each counter comes from two consecutive bytes converted by
 * IntegerHelper.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.PipetteVolumeUsingCounter;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PipetteVolumeUsingCounterBuilder {
	
	public static PipetteVolumeUsingCounter fromBytes(byte[] bytes) {
		PipetteVolumeUsingCounter pipetteVolumeUsingCounter = new PipetteVolumeUsingCounter();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		byte[] percent = new byte[2];
		try {
			// The four reads take bytes 0-1, 2-3, 4-5 and 6-7 in that order, matching the setter
			// order. The buffer is reused, so each value must be converted before the next read.
			bais.read(percent);
			pipetteVolumeUsingCounter.setFrom0To25PercentOfVolume(IntegerHelper.fromBytes(percent));
			bais.read(percent);
			pipetteVolumeUsingCounter.setFrom25To50PercentOfVolume(IntegerHelper.fromBytes(percent));
			bais.read(percent);
			pipetteVolumeUsingCounter.setFrom50To75PercentOfVolume(IntegerHelper.fromBytes(percent));
			bais.read(percent);
			pipetteVolumeUsingCounter.setFrom75To100PercentOfVolume(IntegerHelper.fromBytes(percent));
		} catch (IOException e) {
		}
		return pipetteVolumeUsingCounter;
	}

}
