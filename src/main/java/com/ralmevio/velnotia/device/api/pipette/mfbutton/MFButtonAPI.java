/*
 * Declares the device operations a client runs against an M-F Button pipette, on top of close and
 * the event listener it inherits through BLEPipetteCommonAPI. Most members are getter/setter pairs
 * over one device value each: identity strings, dates, counters and durations. Some values are
 * read-only, and the three mode setters are write-only. Every method declared here can throw
 * DeviceAPIException, so each call can fail on its own and must be handled per call. History that
 * spans a period comes back as model objects selected by a Date, and the event log comes back as a
 * List.
 */
package com.ralmevio.velnotia.device.api.pipette.mfbutton;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.mfbutton.CalibrationParameters;
import com.ralmevio.velnotia.device.api.model.mfbutton.MIXMode;
import com.ralmevio.velnotia.device.api.model.mfbutton.PIPETMode;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipetteVolumeUsingCounter;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCounterForOneDay;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingCycleRepartitionPerMonth;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingTimeForOneDay;
import com.ralmevio.velnotia.device.api.model.mfbutton.REVERSEMode;
import com.ralmevio.velnotia.device.api.pipette.BLEPipetteCommonAPI;

import java.util.Date;
import java.util.List;

/**
 * This interface does not extend USBPipetmanAPI, and it could not share an implementing class with
 * it. Its getPipetteModel returns String while USBPipetmanAPI's returns PipetteModel, and Java
 * rejects two methods that differ only in return type.
 */
public interface MFButtonAPI extends BLEPipetteCommonAPI
{
	/**
	 * Manufacturer, application identifier and the two version strings have no matching setters,
	 * so this interface can only read them.
	 */
	String getManufacturer() throws DeviceAPIException;

	int getApplicationIdentifier() throws DeviceAPIException;

	String getBLEInterfaceVersion() throws DeviceAPIException;

	String getFirmwareVersion() throws DeviceAPIException;

	/**
	 * Battery level and estimated time to low battery are plain ints whose signatures fix no unit
	 * or range. Check what the implementation returns before scaling or comparing them, and note
	 * that neither value can be written.
	 */
	int getBatteryLevel() throws DeviceAPIException;

	int getEstimatedTimeToLowLevelBattery() throws DeviceAPIException;

	/**
	 * The serial number pair has the same signatures as the one in USBPipetmanAPI. No shared
	 * supertype declares it, though, so code typed only as PipetteCommonAPI cannot reach it.
	 */
	String getSerialNumber() throws DeviceAPIException;

	void setSerialNumber(String serialNumber) throws DeviceAPIException;

	int getPipettingSignal() throws DeviceAPIException;

	/**
	 * java.util.Date is mutable, so copy a Date before changing it if the same object was passed
	 * to or returned from these date methods.
	 */
	Date getCurrentDate() throws DeviceAPIException;

	void setCurrentDate(Date currentDate) throws DeviceAPIException;

	Date getLastServiceDate() throws DeviceAPIException;

	void setLastServiceDate(Date lastServiceDate) throws DeviceAPIException;

	Date getNextServiceDate() throws DeviceAPIException;

	void setNextServiceDate(Date nextServiceDate) throws DeviceAPIException;

	/**
	 * The calcul mode is a bare int rather than an enum, so the signature does not restrict which
	 * values reach the device. Any rejection of a value surfaces only as DeviceAPIException from
	 * the implementation.
	 */
	int getCalculModeOfServiceDate() throws DeviceAPIException;

	void setCalculModeOfServiceDate(int calculModeOfServiceDate) throws DeviceAPIException;

	/**
	 * Time to next service has no setter, while the alert threshold beside it can be both read and
	 * written.
	 */
	int getEstimatedTimeToNextService() throws DeviceAPIException;

	int getAlertThresholdBeforeService() throws DeviceAPIException;

	void setAlertThresholdBeforeService(int alertThresholdBeforeService) throws DeviceAPIException;

	/**
	 * Battery down date, transfer wake-up date and the two hour counts since power off and power
	 * on are read-only here.
	 */
	Date getBatteryDownDate() throws DeviceAPIException;

	Date getTransferWakeUpDate() throws DeviceAPIException;

	int getNumberOfHoursFromLastPowerOff() throws DeviceAPIException;

	int getNumberOfHoursFromLastPowerOn() throws DeviceAPIException;

	/**
	 * Counters come in groups named PIPET, REVERSE and MIX, each with first-pipetting,
	 * next-service and last-service variants that can all be written. The tip ejection group below
	 * has only first-pipetting and last-service variants.
	 */
	int getPIPETCounterFromFirstPipetting() throws DeviceAPIException;

	void setPIPETCounterFromFirstPipetting(int pIPETCounterFromFirstPipetting) throws DeviceAPIException;

	int getPIPETCounterFromNextService() throws DeviceAPIException;

	void setPIPETCounterFromNextService(int pIPETCounterFromNextService) throws DeviceAPIException;

	int getPIPETCounterFromLastService() throws DeviceAPIException;

	void setPIPETCounterFromLastService(int pIPETCounterFromLastService) throws DeviceAPIException;

	int getREVERSECounterFromFirstPipetting() throws DeviceAPIException;

	void setREVERSECounterFromFirstPipetting(int rEVERSECounterFromFirstPipetting) throws DeviceAPIException;

	int getREVERSECounterFromNextService() throws DeviceAPIException;

	void setREVERSECounterFromNextService(int rEVERSECounterFromNextService) throws DeviceAPIException;

	int getREVERSECounterFromLastService() throws DeviceAPIException;

	void setREVERSECounterFromLastService(int rEVERSECounterFromLastService) throws DeviceAPIException;

	int getTipEjectionCounterFromFirstPipetting() throws DeviceAPIException;

	void setTipEjectionCounterFromFirstPipetting(int tipEjectionCounterFromFirstPipetting) throws DeviceAPIException;

	int getTipEjectionCounterFromLastService() throws DeviceAPIException;

	void setTipEjectionCounterFromLastService(int tipEjectionCounterFromLastService) throws DeviceAPIException;

	int getMIXCounterFromFirstPipetting() throws DeviceAPIException;

	void setMIXCounterFromFirstPipetting(int mIXCounterFromFirstPipetting) throws DeviceAPIException;

	int getMIXCounterFromNextService() throws DeviceAPIException;

	void setMIXCounterFromNextService(int mIXCounterFromNextService) throws DeviceAPIException;

	int getMIXCounterFromLastService() throws DeviceAPIException;

	void setMIXCounterFromLastService(int mIXCounterFromLastService) throws DeviceAPIException;

	/**
	 * Fall counters and last fall dates are split into four parallel buckets, named as declared.
	 * Each bucket has its own writable counter and its own writable date.
	 */
	int getFallCounterLE50Cm() throws DeviceAPIException;

	void setFallCounterLE50Cm(int fallCounterLE50Cm) throws DeviceAPIException;

	int getFallCounterFrom50CmTo110Cm() throws DeviceAPIException;

	void setFallCounterFrom50CmTo110Cm(int fallCounterFrom50CmTo110Cm) throws DeviceAPIException;

	int getFallCounterFrom110CmTo150Cm() throws DeviceAPIException;

	void setFallCounterFrom110CmTo150Cm(int fallCounterFrom110CmTo150Cm) throws DeviceAPIException;

	int getFallCounterGT150Cm() throws DeviceAPIException;

	void setFallCounterGT150Cm(int fallCounterGT150Cm) throws DeviceAPIException;

	Date getLastFallDateLE50Cm() throws DeviceAPIException;

	void setLastFallDateLE50Cm(Date lastFallDateLE50Cm) throws DeviceAPIException;

	Date getLastFallDateFrom50CmTo110Cm() throws DeviceAPIException;

	void setLastFallDateFrom50CmTo110Cm(Date lastFallDateFrom50CmTo110Cm) throws DeviceAPIException;

	Date getLastFallDateFrom110CmTo150Cm() throws DeviceAPIException;

	void setLastFallDateFrom110CmTo150Cm(Date lastFallDateFrom110CmTo150Cm) throws DeviceAPIException;

	Date getLastFallDateGT150Cm() throws DeviceAPIException;

	void setLastFallDateGT150Cm(Date lastFallDateGT150Cm) throws DeviceAPIException;

	/**
	 * Two writable counters are tied to the last battery change: one general pipetting count and
	 * one PIPET-only count.
	 */
	int getPipettingCounterFromLastBatteryChange() throws DeviceAPIException;

	void setPipettingCounterFromLastBatteryChange(int pipettingCounterFromLastBatteryChange) throws DeviceAPIException;

	int getPIPETCounterFromLastBatteryChange() throws DeviceAPIException;

	void setPIPETCounterFromLastBatteryChange(int pIPETCounterFromLastBatteryChange) throws DeviceAPIException;

	int getPipettingCounterForTrackman2() throws DeviceAPIException;

	void setPipettingCounterForTrackman2(int pipettingCounterTrackman2) throws DeviceAPIException;

	int getPipettingCounterForFreeAPP() throws DeviceAPIException;

	void setPipettingCounterForFreeAPP(int pipettingCounterFreeAPP) throws DeviceAPIException;

	int getPipettingCounterForBAT() throws DeviceAPIException;

	void setPipettingCounterForBAT(int pipettingCounterBAT) throws DeviceAPIException;

	/**
	 * Hours from manufacturing is read-only, while the mounting date beside it can be written.
	 */
	int getNumberOfHoursFromManufacturing() throws DeviceAPIException;

	Date getMountingDate() throws DeviceAPIException;

	void setMountingDate(Date mountingDate) throws DeviceAPIException;

	String getCompanyName() throws DeviceAPIException;

	/**
	 * The model is exchanged as a String here, not as the PipetteModel type the USB API uses.
	 * Values cannot move between the two APIs without conversion. getPipetteModelType returns a
	 * separate int that has no setter.
	 */
	String getPipetteModel() throws DeviceAPIException;
	void setPipetteModel(String model) throws DeviceAPIException;

	int getPipetteModelType() throws DeviceAPIException;

	/**
	 * Pipette volume using counter.
	 * @return a type which reflects the pipette counters from last service, from first pipetting.
	 * @throws DeviceAPIException
	 */
	PipetteVolumeUsingCounter getPipetteVolumeUsingCounter() throws DeviceAPIException;

	/**
	 * Pipette counting for last 24 hours.
	 * @return
	 * @throws DeviceAPIException
	 */
	int getPipettingCounterForLast24Hours() throws DeviceAPIException;

	/**
	 * Each rolling window (24 hours, 30 days, 12 months) pairs a writable counter with a writable
	 * cycle duration. The int signatures give no unit for the durations.
	 */
	void setPipettingCounterForLast24Hours(int pipettingCounterForLast24Hours) throws DeviceAPIException;

	int getPipettingCycleDurationForLast24Hours() throws DeviceAPIException;

	void setPipettingCycleDurationForLast24Hours(int pipettingCycleDurationForLast24Hours) throws DeviceAPIException;

	int getPipettingCounterForLast30Days() throws DeviceAPIException;

	void setPipettingCounterForLast30Days(int pipettingCounterForLast30Days) throws DeviceAPIException;

	int getPipettingCycleDurationForLast30Days() throws DeviceAPIException;

	void setPipettingCycleDurationForLast30Days(int pipettingCycleDurationForLast30Days) throws DeviceAPIException;

	int getPipettingCounterForLast12Months() throws DeviceAPIException;

	void setPipettingCounterForLast12Months(int pipettingCounterForLast12Months) throws DeviceAPIException;

	int getPipettingCycleDurationForLast12Months() throws DeviceAPIException;

	void setPipettingCycleDurationForLast12Months(int pipettingCycleDurationForLast12Months) throws DeviceAPIException;

	/**
	 * These are two writable int thresholds, one for each name suffix. The interface does not link
	 * either of them to the int returned by getCalculModeOfServiceDate.
	 */
	int getThresholdDurationForPipettingNumber() throws DeviceAPIException;

	void setThresholdDurationForPipettingNumber(int thresholdDurationForPipettingNumber) throws DeviceAPIException;

	int getThresholdDurationForDateMode() throws DeviceAPIException;

	void setThresholdDurationForDateMode(int thresholdDurationForDateMode) throws DeviceAPIException;

	/**
	 * Pipetting counters for one day.
	 * @return
	 * @throws DeviceAPIException
	 */
	PipettingCounterForOneDay getPipettingCounterForOneDay(final Date date) throws DeviceAPIException;

	/**
	 * Pipetting timers for one day.
	 * @return
	 * @throws DeviceAPIException
	 */
	PipettingTimeForOneDay getPipettingTimeForOneDay(final Date date) throws DeviceAPIException;

	/**
	 * Pipetting cycles repartition for 1 month
	 * @return
	 * @throws DeviceAPIException
	 */
	PipettingCycleRepartitionPerMonth getPipettingCycleRepartitionPerMonth(final Date date) throws DeviceAPIException;

	/**
	 * Get pipetting events.
	 * @return
	 * @throws DeviceAPIException
	 */
	List<PipettingEvent> getPipettingEvents() throws DeviceAPIException;

	/**
	 * Time from last service is a read-only int. USBPipetmanAPI calls its counterpart
	 * getTimeSinceLastService and allows it to be written.
	 */
	int getTimeFromLastService() throws DeviceAPIException;

	/**
	 * Both message strings are read-only, and the signatures do not say when their values change.
	 */
	String getMessageDispense() throws DeviceAPIException;
	String getMessageAspirate() throws DeviceAPIException;

	/**
	 * Calibration reads are selected by an int volume, but the write takes only a
	 * CalibrationParameters. Anything identifying the volume on write must therefore come from the
	 * object itself.
	 */
	CalibrationParameters getCalibrationParameters(int volume) throws DeviceAPIException;
	void setCalibrationParameters(CalibrationParameters calibrationPara) throws DeviceAPIException;

	/**
	 * The return type is Object, so callers must check and cast the result at runtime because the
	 * signature names no concrete type.
	 */
	Object getForceSensorCalibrationData() throws DeviceAPIException;

	/**
	 * The three mode setters have no getters, so the current mode cannot be read back through this
	 * interface. They take the mfbutton model types, not the pipetman MixMode, PipetMode and
	 * ReverseMode.
	 */
	void setMIXMode(MIXMode mixMode) throws DeviceAPIException;

	void setPIPETMode(PIPETMode pipetmode) throws DeviceAPIException;

	void setREVERSEMode(REVERSEMode reversemode) throws DeviceAPIException;

	/**
	 * The BLE name is read-only; no setter is declared.
	 */
	String getBLEName() throws DeviceAPIException;
}
