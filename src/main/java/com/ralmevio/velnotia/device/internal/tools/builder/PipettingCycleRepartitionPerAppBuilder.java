/*
 * Decodes a byte array into a PipettingCycleRepartitionPerApp: one month byte followed by repeated
 * three-byte records of per-app percentages. Each record is added to the result's list in stream
 * order.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCycleRepartitionForApps;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCycleRepartitionPerApp;

import java.io.ByteArrayInputStream;

public class PipettingCycleRepartitionPerAppBuilder {
	
	public static PipettingCycleRepartitionPerApp fromBytes(byte[] bytes) {
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		PipettingCycleRepartitionPerApp pipettingCycleRepartitionPerApp = new PipettingCycleRepartitionPerApp();
		// read() yields a value from 0 to 255, or -1 when the array is empty.
		pipettingCycleRepartitionPerApp.setMonth(bais.read());
		// Only whole records are read: 7 bytes give the month and two records, and 1 or 2 leftover
		// bytes are skipped.
		while(bais.available() >= 3) {
			PipettingCycleRepartitionForApps pipettingCycleRepartition = new PipettingCycleRepartitionForApps();
			pipettingCycleRepartition.setPercentOfFreeApp(bais.read());
			pipettingCycleRepartition.setPercentOfTn2App(bais.read());
			pipettingCycleRepartition.setPercentOfBATApp(bais.read());
			pipettingCycleRepartitionPerApp.getPipettingCycleRepartitions().add(pipettingCycleRepartition);
		}
		return pipettingCycleRepartitionPerApp;
	}

}
