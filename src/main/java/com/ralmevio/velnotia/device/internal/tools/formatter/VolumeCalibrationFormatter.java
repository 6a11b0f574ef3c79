/*
 * Formats a calibration volume with a number of decimals chosen from the pipette model's nominal
 * volume, always truncating downward instead of rounding.
 */
package com.ralmevio.velnotia.device.internal.tools.formatter;

import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VolumeCalibrationFormatter {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(VolumeCalibrationFormatter.class);

	public static String format(double volume, PipetteModel currentModel) {
	    LOGGER.info("formatting calibration volume {} for model {}", volume, currentModel);
		String format = "#.0";
		
		// Three decimals below 100, two below 1000, otherwise one. For example, a model volume of
		// 20 and a value of 12.3456 give "12.345".
		if (currentModel.getVolume() < 100) {
			format = "#.000";
		}
		else if (currentModel.getVolume() < 1000) {
			format = "#.00";
		}
		LOGGER.info("format for model {} is {}", currentModel, format);
		// English symbols force "." as the separator whatever the default locale. With the "#"
		// integer part, 0.5 prints as ".500", with no leading zero.
		DecimalFormat df = new DecimalFormat(format,DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setRoundingMode(RoundingMode.FLOOR);
		
		return df.format(volume);
	}
}
