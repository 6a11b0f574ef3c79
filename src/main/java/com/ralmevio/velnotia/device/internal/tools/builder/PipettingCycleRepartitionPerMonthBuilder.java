/*
 * Decodes a byte array into a PipettingCycleRepartitionPerMonth: a month byte followed by
 * five-byte records, one byte per pipetting mode. Each record is appended to the result's list in
 * the order read.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCycleRepartition;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCycleRepartitionPerMonth;

import java.io.ByteArrayInputStream;

public class PipettingCycleRepartitionPerMonthBuilder {

	public static PipettingCycleRepartitionPerMonth fromBytes(byte[] bytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		PipettingCycleRepartitionPerMonth pipettingCycleRepartitionPerMonth = new PipettingCycleRepartitionPerMonth();
		// The first byte is unsigned, from 0 to 255; an empty array gives -1 here and no records
		// follow.
		pipettingCycleRepartitionPerMonth.setMonth(bais.read());
		// each repartition entry holds five mode percentages
		while(bais.available() >= 5) {
			// 11 bytes give the month and two records; 14 bytes also give two records, and the
			// last three bytes are ignored.
			PipettingCycleRepartition pipettingCycleRepartition = new PipettingCycleRepartition();
			// Within a record the bytes go to PIPET, REVERSE, MIX, REPEAT and then custom.
			pipettingCycleRepartition.setPercentOfPIPETMode(bais.read());
			pipettingCycleRepartition.setPercentOfREVERSEMode(bais.read());
			pipettingCycleRepartition.setPercentOfMIXMode(bais.read());
			pipettingCycleRepartition.setPercentOfREPEATMode(bais.read());
			pipettingCycleRepartition.setPercentOfCustomMode(bais.read());
			pipettingCycleRepartitionPerMonth.getPipettingCycleRepartitions().add(pipettingCycleRepartition);
		}
		return pipettingCycleRepartitionPerMonth;
	}

}
