/*
 * Formats a displayed volume like the calibration formatter but with one fewer decimal: two below
 * a nominal volume of 100, one below 1000, and none from 1000 up.
 */
package com.ralmevio.velnotia.device.internal.tools.formatter;

import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VolumeFormatter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(VolumeFormatter.class);
	
	public static String format(double volume, PipetteModel currentModel) {
		LOGGER.info("formatting calibration volume {} for model {}", volume, currentModel);
		// With FLOOR rounding and the "#" pattern, a 1000 model shows 1234.9 as "1234".
		String format = "#";
		
		if (currentModel.getVolume() < 100) {
			format = "#.00";
		}
		else if (currentModel.getVolume() < 1000) {
			format = "#.0";
		}
		LOGGER.info("format for model {} is {}", currentModel, format);
		// The English symbols keep "." as the decimal separator regardless of the default locale.
		DecimalFormat df = new DecimalFormat(format,DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setRoundingMode(RoundingMode.FLOOR);
		
		return df.format(volume);
	}

}
