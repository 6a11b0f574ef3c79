/*
 * Converts between a pipette model string and a PipetteModel. fromString parses the text a pipette
 * reports, and toString writes a model back as "M", the type prefix and the volume, so a
 * normal-mode model can go through both methods and come back unchanged.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModelType;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PipetteModelBuilder {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PipetteModelBuilder.class);
	/**
	 * Argument 0 captures everything after the leading "M", so input that does not start with "M"
	 * fails to parse.
	 */
	private static final MessageFormat FORMAT = new MessageFormat("M{0}");
	
	public static PipetteModel fromString(final String s) throws DeviceAPIException {
		LOGGER.info("building model from {}", s);
		final PipetteModel pipetteModel = new PipetteModel();
		// The bootloader value must equal the type prefix exactly, with no "M", and its model gets
		// no volume.
		if (PipetteModelType.BOOT_VELNOTIA.getPrefix().equals(s)) { // bootloader mode
			pipetteModel.setType(PipetteModelType.BOOT_VELNOTIA);
		} else { // normal mode
			try {
				final String m = FORMAT.parse(s)[0].toString();
				final PipetteModelType pipetteModelType = PipetteModelType.fromString(m);
				pipetteModel.setType(pipetteModelType);
				// Volume is the text after the type prefix; if m is "X200" and the type's prefix
				// is "X", the volume is 200.
				pipetteModel.setVolume(Integer.parseInt(m.substring(pipetteModelType.getPrefix().length())));
			} catch (final Throwable e) {
				// Any failure, whether from the format, the type lookup or the number, ends up as
				// this exception, and the cause is not attached.
				throw new DeviceAPIException(String.format("(%s) is an invalid model", s));
			}
		}
		return pipetteModel;
	} 
	
	public static String toString(PipetteModel model) {
		return String.format("M%s%s", 
				model.getType().getPrefix(), 
				model.getVolume());
	}
	
}
