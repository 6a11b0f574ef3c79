/*
 * Combines the Bluetooth listener API with every USB Pipetman operation, so any Bluetooth Pipetman
 * implementation must provide the full USB set. It adds a calibration read selected by volume, two
 * test calls taking PipetteData, and a current-date pair.
 */
package com.ralmevio.velnotia.device.api.pipette.pipetman;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.mfbutton.CalibrationParameters;
import com.ralmevio.velnotia.device.api.pipette.BLEPipetteCommonAPI;
import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.util.Date;

public interface BLEPipetmanAPI extends BLEPipetteCommonAPI, USBPipetmanAPI
{
	CalibrationParameters getCalibrationParameters(int volume) throws DeviceAPIException;

	void test(PipetteData pipetteData) throws DeviceAPIException;

	void testW(PipetteData pipetteData, String macAddress) throws DeviceAPIException;

	Date getCurrentDate() throws DeviceAPIException;
	void setCurrentDate(Date currentDate) throws DeviceAPIException;
}
