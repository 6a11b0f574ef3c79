/*
 * Parses an adjustment log line into a RecordAdjustmentLog. A string without "=" means there is no
 * log and yields null. Otherwise the fields after "=" are parsed into a cycle count and three
 * volume/step adjustment pairs, at min, 50 and 100.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.RecordAdjustmentLog;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RecordAdjustmentLogBuilder {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(RecordAdjustmentLogBuilder.class);
	/**
	 * Argument 0, between "L" and "=", is matched but never used; arguments 1 to 7 are the
	 * comma-separated values.
	 */
	private static final MessageFormat FORMAT = 
		new MessageFormat("L{0}={1},{2},{3},{4},{5},{6},{7}");
	
	public static RecordAdjustmentLog fromString(final String s) throws DeviceAPIException {
		LOGGER.info("building a log from {}", s);
		RecordAdjustmentLog recordAdjustmentLog;
		// Callers must handle null, which is returned whenever "=" is absent.
		if (!s.contains("=")) {
			LOGGER.info("log is null");
			recordAdjustmentLog = null; // no log
		} else {
			try {
				final Object[] values = FORMAT.parse(s);
				// For example, "L1=120,1.5,3,2.0,4,2.5,5" gives 120 cycles, then 1.5 and 3 at min,
				// 2.0 and 4 at 50, and 2.5 and 5 at 100. Values are trimmed, so spaces after
				// commas are accepted.
				final int totalNbOfCycles = Integer.parseInt(values[1].toString().trim());
				
				final double volumeAdjustmentMin = Double.parseDouble(values[2].toString().trim());
				final int stepAdjustmentMin = Integer.parseInt(values[3].toString().trim());
				final double volumeAdjustment50 = Double.parseDouble(values[4].toString().trim());
				final int stepAdjustment50 = Integer.parseInt(values[5].toString().trim());
				final double volumeAdjustment100 = Double.parseDouble(values[6].toString().trim());
				final int stepAdjustment100 = Integer.parseInt(values[7].toString().trim());
				
				recordAdjustmentLog = new RecordAdjustmentLog(totalNbOfCycles, 
						volumeAdjustmentMin, stepAdjustmentMin, volumeAdjustment50, stepAdjustment50, 
						volumeAdjustment100, stepAdjustment100);
			} catch (final Throwable e) {
				// Any parse or format failure becomes this exception, without its cause.
				throw new DeviceAPIException(
						String.format("(%s) is an invalid record adjustment log", s));
			}
		}
		return recordAdjustmentLog;
	}
	
}
