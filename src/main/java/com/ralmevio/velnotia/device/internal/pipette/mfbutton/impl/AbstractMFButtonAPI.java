/*
 * Implements the MFButton device API by mapping each getter and setter onto one PipetteData
 * identifier and passing the actual exchange to read and write helpers inherited from
 * AbstractPipetteCommonAPI. Plain values go through readInt, readString and readDate and their
 * write counterparts. Structured records pass through builder classes that turn raw value arrays
 * or byte blocks into model objects, and for calibration turn them back again. Pipetting events
 * are the one multi-step read: the same identifier is read repeatedly and each block becomes one
 * event until an empty block arrives. The class declares no fields, so every method is a single
 * pass through the inherited helpers, apart from that event loop.
 */
package com.ralmevio.velnotia.device.internal.pipette.mfbutton.impl;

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
import com.ralmevio.velnotia.device.api.pipette.mfbutton.MFButtonAPI;
import com.ralmevio.velnotia.device.internal.model.OperationType;
import com.ralmevio.velnotia.device.internal.pipette.impl.AbstractPipetteCommonAPI;
import com.ralmevio.velnotia.device.internal.tools.builder.CalibrationParametersBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipetteVolumeUsingCounterBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipettingCounterForOneDayBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipettingCycleRepartitionPerMonthBuilder;
import com.ralmevio.velnotia.device.internal.tools.builder.PipettingTimeForOneDayBuilder;
import com.ralmevio.velnotia.device.internal.tools.helper.PipettingEventHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ralmevio.velnotia.device.internal.model.PipetteData.*;

/**
 * Abstract API for MFButton
 */
public abstract class AbstractMFButtonAPI extends AbstractPipetteCommonAPI implements MFButtonAPI {

    /**
     * Drains the device's event log by reading PIPETTING_EVENTS again and again. The loop ends
     * only when a read returns a zero-length array, so a device with no events yields an empty
     * list after one read. Events keep the order in which they were read. For example, reads that
     * return two non-empty blocks and then an empty one produce a list of two events after three
     * reads.
     */
    @Override
    public List<PipettingEvent> getPipettingEvents() throws DeviceAPIException {
        List<PipettingEvent> pipettingEvents = new ArrayList<>();
        byte[] pipettingBytes = readBytes(PIPETTING_EVENTS);
        while (pipettingBytes.length > 0) {
            try {
                // Each block is wrapped in its own ByteArrayInputStream and handed to extractEvent
                // once, so one event is taken from each block; any bytes after that event in the
                // same block are not read.
                pipettingEvents.add(PipettingEventHelper.extractEvent(new ByteArrayInputStream(pipettingBytes)));
            } catch (IOException e) {
                // A parse failure aborts the whole drain. The events gathered so far are dropped,
                // and the IOException is rethrown as a DeviceAPIException that carries only its
                // message text.
                throw new DeviceAPIException(String.format("reading pipetting events failed : %s", e.getMessage()));
            }
            // This read supplies the block that the loop condition tests next, while the first
            // block comes from the read before the loop. Without it the loop would keep parsing
            // the same block forever.
            pipettingBytes = readBytes(PIPETTING_EVENTS);
        }
        return pipettingEvents;
    }

    /**
     * Selects one calibration record by passing calibrationNumber as the command argument. The
     * reply arrives as a raw Object array, which CalibrationParametersBuilder turns into the model
     * object.
     */
    @Override
    public CalibrationParameters getCalibrationParameters(final int calibrationNumber) throws DeviceAPIException {
        Object[] values = readCommand(CALIBRATION_PARAMETERS, calibrationNumber);
        return CalibrationParametersBuilder.fromValues(values);
    }

    /**
     * Inverse of getCalibrationParameters: the builder flattens params into an Object array, which
     * is written as the argument list of the same CALIBRATION_PARAMETERS command. toValues and
     * fromValues must agree on value order for a written record to read back unchanged.
     */
    @Override
    public void setCalibrationParameters(final CalibrationParameters params) throws DeviceAPIException {
        Object[] values = CalibrationParametersBuilder.toValues(params);
        writeCommand(CALIBRATION_PARAMETERS, values);
    }

    /**
     * Date fields are exchanged through readDate and writeDate, and any conversion between Date
     * and the device format is left to those inherited helpers. The same pattern repeats for the
     * service, fall, mounting, transfer wake-up and battery-down dates below.
     */
    @Override
    public Date getCurrentDate() throws DeviceAPIException {
        return readDate(CURRENT_DATE);
    }

    @Override
    public void setCurrentDate(Date date) throws DeviceAPIException {
        writeDate(CURRENT_DATE, date);
    }

    @Override
    public Date getLastServiceDate() throws DeviceAPIException {
        return readDate(LAST_SERVICE_DATE);
    }

    @Override
    public void setLastServiceDate(Date date) throws DeviceAPIException {
        writeDate(LAST_SERVICE_DATE, date);
    }

    @Override
    public Date getNextServiceDate() throws DeviceAPIException {
        return readDate(NEXT_SERVICE_DATE);
    }

    @Override
    public void setNextServiceDate(Date date) throws DeviceAPIException {
        writeDate(NEXT_SERVICE_DATE, date);
    }

    /**
     * Integer settings follow one pattern. readInt fetches the value for an identifier, and the
     * matching setter passes the int as the single argument of writeCommand on that same
     * identifier, so each getter and setter pair in this class addresses one device field.
     */
    @Override
    public int getThresholdDurationForDateMode() throws DeviceAPIException {
        return readInt(THRESHOLD_DURATION_FOR_DATE_MODE);
    }

    @Override
    public void setThresholdDurationForDateMode(int value) throws DeviceAPIException {
        writeCommand(THRESHOLD_DURATION_FOR_DATE_MODE, value);
    }

    @Override
    public int getThresholdDurationForPipettingNumber() throws DeviceAPIException {
        return readInt(THRESHOLD_DURATION_FOR_PIPETTING_NUMBER);
    }

    @Override
    public void setThresholdDurationForPipettingNumber(int value) throws DeviceAPIException {
        writeCommand(THRESHOLD_DURATION_FOR_PIPETTING_NUMBER, value);
    }

    @Override
    public int getAlertThresholdBeforeService() throws DeviceAPIException {
        return readInt(ALERT_THRESHOLD_BEFORE_SERVICE);
    }

    @Override
    public void setAlertThresholdBeforeService(int value) throws DeviceAPIException {
        writeCommand(ALERT_THRESHOLD_BEFORE_SERVICE, value);
    }

    /**
     * The service-date calculation mode is exchanged as a bare int and is not checked here against
     * any set of allowed values, so the device side decides what a given number means.
     */
    @Override
    public int getCalculModeOfServiceDate() throws DeviceAPIException {
        return readInt(CALCUL_MODE_SERVICE_DATE);
    }

    @Override
    public void setCalculModeOfServiceDate(int value) throws DeviceAPIException {
        writeCommand(CALCUL_MODE_SERVICE_DATE, value);
    }

    /**
     * This interface version string and the service timings and pipetting signal that follow have
     * no setter in this class. They are fetched with readString or readInt only.
     */
    @Override
    public String getBLEInterfaceVersion() throws DeviceAPIException {
        return readString(BLE_INTERFACE_VERSION);
    }

    @Override
    public int getTimeFromLastService() throws DeviceAPIException {
        return readInt(TIME_FROM_LAST_SERVICE);
    }

    @Override
    public int getEstimatedTimeToNextService() throws DeviceAPIException {
        return readInt(ESTIMATED_TIME_TO_NEXT_SERVICE);
    }

    @Override
    public int getPipettingSignal() throws DeviceAPIException {
        return readInt(PIPETTING_SIGNAL);
    }

    /**
     * Usage counters are one int per identifier, split by mode (PIPET, MIX, REVERSE) and by
     * reference point: first pipetting, last service, next service and last battery change. Each
     * has a matching setter that overwrites the stored count with the given int.
     */
    @Override
    public int getPIPETCounterFromFirstPipetting() throws DeviceAPIException {
        return readInt(PIPET_COUNTER_FROM_FIRST_PIPETTING);
    }

    @Override
    public void setPIPETCounterFromFirstPipetting(int value) throws DeviceAPIException {
        writeCommand(PIPET_COUNTER_FROM_FIRST_PIPETTING, value);
    }

    @Override
    public int getMIXCounterFromFirstPipetting() throws DeviceAPIException {
        return readInt(MIX_COUNTER_FROM_FIRST_PIPETTING);
    }

    @Override
    public void setMIXCounterFromFirstPipetting(int value) throws DeviceAPIException {
        writeCommand(MIX_COUNTER_FROM_FIRST_PIPETTING, value);
    }

    @Override
    public int getREVERSECounterFromFirstPipetting() throws DeviceAPIException {
        return readInt(REVERSE_COUNTER_FROM_FIRST_PIPETTING);
    }

    @Override
    public void setREVERSECounterFromFirstPipetting(int value) throws DeviceAPIException {
        writeCommand(REVERSE_COUNTER_FROM_FIRST_PIPETTING, value);
    }

    /**
     * This counter and getPIPETCounterFromLastBatteryChange further down use two distinct
     * identifiers, PIPETTING_COUNTER_FROM_LAST_BATTERY_CHANGE and
     * PIPET_COUNTER_FROM_LAST_BATTERY_CHANGE, so they read and write separate device fields.
     */
    @Override
    public int getPipettingCounterFromLastBatteryChange() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FROM_LAST_BATTERY_CHANGE);
    }

    @Override
    public void setPipettingCounterFromLastBatteryChange(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FROM_LAST_BATTERY_CHANGE, value);
    }

    @Override
    public int getPIPETCounterFromLastService() throws DeviceAPIException {
        return readInt(PIPET_COUNTER_FROM_LAST_SERVICE);
    }

    @Override
    public void setPIPETCounterFromLastService(int value) throws DeviceAPIException {
        writeCommand(PIPET_COUNTER_FROM_LAST_SERVICE, value);
    }

    @Override
    public int getMIXCounterFromLastService() throws DeviceAPIException {
        return readInt(MIX_COUNTER_FROM_LAST_SERVICE);
    }

    @Override
    public void setMIXCounterFromLastService(int value) throws DeviceAPIException {
        writeCommand(MIX_COUNTER_FROM_LAST_SERVICE, value);
    }

    @Override
    public int getREVERSECounterFromLastService() throws DeviceAPIException {
        return readInt(REVERSE_COUNTER_FROM_LAST_SERVICE);
    }

    @Override
    public void setREVERSECounterFromLastService(int value) throws DeviceAPIException {
        writeCommand(REVERSE_COUNTER_FROM_LAST_SERVICE, value);
    }

    @Override
    public int getPIPETCounterFromNextService() throws DeviceAPIException {
        return readInt(PIPET_COUNTER_FROM_NEXT_SERVICE);
    }

    @Override
    public void setPIPETCounterFromNextService(int value) throws DeviceAPIException {
        writeCommand(PIPET_COUNTER_FROM_NEXT_SERVICE, value);
    }

    @Override
    public int getMIXCounterFromNextService() throws DeviceAPIException {
        return readInt(MIX_COUNTER_FROM_NEXT_SERVICE);
    }

    @Override
    public void setMIXCounterFromNextService(int value) throws DeviceAPIException {
        writeCommand(MIX_COUNTER_FROM_NEXT_SERVICE, value);
    }

    @Override
    public int getREVERSECounterFromNextService() throws DeviceAPIException {
        return readInt(REVERSE_COUNTER_FROM_NEXT_SERVICE);
    }

    @Override
    public void setREVERSECounterFromNextService(int value) throws DeviceAPIException {
        writeCommand(REVERSE_COUNTER_FROM_NEXT_SERVICE, value);
    }

    /**
     * Tip ejection counters are read and written like the mode counters above. The identifier is
     * named TIP_EJECTION_COUNTER_FROM_FIRST_PIPETING and has to match that PipetteData constant
     * exactly.
     */
    @Override
    public int getTipEjectionCounterFromFirstPipetting() throws DeviceAPIException {
        return readInt(TIP_EJECTION_COUNTER_FROM_FIRST_PIPETING);
    }

    @Override
    public void setTipEjectionCounterFromFirstPipetting(int value) throws DeviceAPIException {
        writeCommand(TIP_EJECTION_COUNTER_FROM_FIRST_PIPETING, value);
    }

    @Override
    public int getTipEjectionCounterFromLastService() throws DeviceAPIException {
        return readInt(TIP_EJECTION_COUNTER_FROM_LAST_SERVICE);
    }

    @Override
    public void setTipEjectionCounterFromLastService(int value) throws DeviceAPIException {
        writeCommand(TIP_EJECTION_COUNTER_FROM_LAST_SERVICE, value);
    }

    @Override
    public int getPIPETCounterFromLastBatteryChange() throws DeviceAPIException {
        return readInt(PIPET_COUNTER_FROM_LAST_BATTERY_CHANGE);
    }

    @Override
    public void setPIPETCounterFromLastBatteryChange(int value) throws DeviceAPIException {
        writeCommand(PIPET_COUNTER_FROM_LAST_BATTERY_CHANGE, value);
    }

    /**
     * The counters for 12 months, 30 days and 24 hours, and the per-application counters after
     * them, are single ints that are read and written like the others. This class does no rollover
     * or summing across windows; each value is whatever the device stores for that identifier.
     */
    @Override
    public int getPipettingCounterForLast12Months() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_LAST_12_MONTHS);
    }

    @Override
    public void setPipettingCounterForLast12Months(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_LAST_12_MONTHS, value);
    }

    @Override
    public int getPipettingCounterForLast30Days() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_LAST_30_DAYS);
    }

    @Override
    public void setPipettingCounterForLast30Days(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_LAST_30_DAYS, value);
    }

    @Override
    public int getPipettingCounterForLast24Hours() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_LAST_24_HOURS);
    }

    @Override
    public void setPipettingCounterForLast24Hours(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_LAST_24_HOURS, value);
    }

    @Override
    public int getPipettingCounterForFreeAPP() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_FREE_APP);
    }

    @Override
    public void setPipettingCounterForFreeAPP(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_FREE_APP, value);
    }

    @Override
    public int getPipettingCounterForTrackman2() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_TRACKMAN2);
    }

    @Override
    public void setPipettingCounterForTrackman2(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_TRACKMAN2, value);
    }

    @Override
    public int getPipettingCounterForBAT() throws DeviceAPIException {
        return readInt(PIPETTING_COUNTER_FOR_BAT);
    }

    @Override
    public void setPipettingCounterForBAT(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_COUNTER_FOR_BAT, value);
    }

    /**
     * Cycle durations for the same three windows are also plain ints with read and write access.
     * No unit conversion happens here, so callers get the raw device number.
     */
    @Override
    public int getPipettingCycleDurationForLast12Months() throws DeviceAPIException {
        return readInt(PIPETTING_CYCLE_DURATION_FOR_LAST_12_MONTHS);
    }

    @Override
    public void setPipettingCycleDurationForLast12Months(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_CYCLE_DURATION_FOR_LAST_12_MONTHS, value);
    }

    @Override
    public int getPipettingCycleDurationForLast30Days() throws DeviceAPIException {
        return readInt(PIPETTING_CYCLE_DURATION_FOR_LAST_30_DAYS);
    }

    @Override
    public void setPipettingCycleDurationForLast30Days(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_CYCLE_DURATION_FOR_LAST_30_DAYS, value);
    }

    @Override
    public int getPipettingCycleDurationForLast24Hours() throws DeviceAPIException {
        return readInt(PIPETTING_CYCLE_DURATION_FOR_LAST_24_HOURS);
    }

    @Override
    public void setPipettingCycleDurationForLast24Hours(int value) throws DeviceAPIException {
        writeCommand(PIPETTING_CYCLE_DURATION_FOR_LAST_24_HOURS, value);
    }

    /**
     * Fetches a per-month breakdown for the given date as a raw byte block, which the builder
     * decodes into the model object.
     */
    @Override
    public PipettingCycleRepartitionPerMonth getPipettingCycleRepartitionPerMonth(final Date date) throws DeviceAPIException {
        // Integer division by 1000L turns the millisecond timestamp into whole seconds, rounding
        // toward zero. A Date of 1,700,000,000,999 ms goes out as 1,700,000,000. A null date
        // throws NullPointerException here, before anything is sent.
        byte[] bytes = readBytes(PIPETTING_CYCLE_REPARTITION_PER_MONTH, date.getTime() / 1000L);
        return PipettingCycleRepartitionPerMonthBuilder.fromBytes(bytes);
    }

    /**
     * Uses the same seconds conversion as the monthly breakdown. Only the identifier and the
     * builder differ, and decoding the day's byte block is left to
     * PipettingCounterForOneDayBuilder.
     */
    @Override
    public PipettingCounterForOneDay getPipettingCounterForOneDay(final Date date) throws DeviceAPIException {
        byte[] bytes = readBytes(PIPETTING_COUNTER_FOR_ONE_DAY, date.getTime() / 1000L);
        return PipettingCounterForOneDayBuilder.fromBytes(bytes);
    }

    /**
     * Also sends the date as whole seconds. The reply block is decoded by
     * PipettingTimeForOneDayBuilder rather than the counter builder, even though the request has
     * the same shape.
     */
    @Override
    public PipettingTimeForOneDay getPipettingTimeForOneDay(final Date date) throws DeviceAPIException {
        byte[] bytes = readBytes(PIPETTING_TIME_FOR_ONE_DAY, date.getTime() / 1000L);
        return PipettingTimeForOneDayBuilder.fromBytes(bytes);
    }

    /**
     * Takes no date argument. The byte block for PIPETTE_VOLUME_USING_COUNTER is read in one call
     * and decoded by the builder.
     */
    @Override
    public PipetteVolumeUsingCounter getPipetteVolumeUsingCounter() throws DeviceAPIException {
        byte[] bytes = readBytes(PIPETTE_VOLUME_USING_COUNTER);
        return PipetteVolumeUsingCounterBuilder.fromBytes(bytes);
    }

    /**
     * Fall statistics come in four height bands named LE50Cm, From50CmTo110Cm, From110CmTo150Cm
     * and GT150Cm, and each band has a counter and the date of its last fall. Counters use readInt
     * and writeCommand, while dates use readDate and writeDate, so both kinds can be overwritten.
     */
    @Override
    public int getFallCounterLE50Cm() throws DeviceAPIException {
        return readInt(FALL_COUNTER_LE_50_CM);
    }

    @Override
    public void setFallCounterLE50Cm(int value) throws DeviceAPIException {
        writeCommand(FALL_COUNTER_LE_50_CM, value);
    }

    @Override
    public Date getLastFallDateLE50Cm() throws DeviceAPIException {
        return readDate(LAST_FALL_DATE_LE_50_CM);
    }

    @Override
    public void setLastFallDateLE50Cm(Date date) throws DeviceAPIException {
        writeDate(LAST_FALL_DATE_LE_50_CM, date);
    }

    @Override
    public int getFallCounterFrom50CmTo110Cm() throws DeviceAPIException {
        return readInt(FALL_COUNTER_FROM_50_CM_TO_110_CM);
    }

    @Override
    public void setFallCounterFrom50CmTo110Cm(int value) throws DeviceAPIException {
        writeCommand(FALL_COUNTER_FROM_50_CM_TO_110_CM, value);
    }

    @Override
    public Date getLastFallDateFrom50CmTo110Cm() throws DeviceAPIException {
        return readDate(LAST_FALL_DATE_FROM_50_CM_TO_110_CM);
    }

    @Override
    public void setLastFallDateFrom50CmTo110Cm(Date date) throws DeviceAPIException {
        writeDate(LAST_FALL_DATE_FROM_50_CM_TO_110_CM, date);
    }

    @Override
    public int getFallCounterFrom110CmTo150Cm() throws DeviceAPIException {
        return readInt(FALL_COUNTER_FROM_110_CM_TO_150_CM);
    }

    @Override
    public void setFallCounterFrom110CmTo150Cm(int value) throws DeviceAPIException {
        writeCommand(FALL_COUNTER_FROM_110_CM_TO_150_CM, value);
    }

    @Override
    public Date getLastFallDateFrom110CmTo150Cm() throws DeviceAPIException {
        return readDate(LAST_FALL_DATE_FROM_110_CM_TO_150_CM);
    }

    @Override
    public void setLastFallDateFrom110CmTo150Cm(Date date) throws DeviceAPIException {
        writeDate(LAST_FALL_DATE_FROM_110_CM_TO_150_CM, date);
    }

    @Override
    public int getFallCounterGT150Cm() throws DeviceAPIException {
        return readInt(FALL_COUNTER_GT_150_CM);
    }

    @Override
    public void setFallCounterGT150Cm(int value) throws DeviceAPIException {
        writeCommand(FALL_COUNTER_GT_150_CM, value);
    }

    @Override
    public Date getLastFallDateGT150Cm() throws DeviceAPIException {
        return readDate(LAST_FALL_DATE_GT_150_CM);
    }

    @Override
    public void setLastFallDateGT150Cm(Date date) throws DeviceAPIException {
        writeDate(LAST_FALL_DATE_GT_150_CM, date);
    }

    /**
     * Serial number and model are strings written back through writeCommand with the string as the
     * single argument. The model type, manufacturer, application identifier, company name, BLE
     * name and firmware version below are read-only in this class.
     */
    @Override
    public String getSerialNumber() throws DeviceAPIException {
        return readString(SERIAL_NUMBER);
    }

    @Override
    public void setSerialNumber(String serialNumber) throws DeviceAPIException {
        writeCommand(SERIAL_NUMBER, serialNumber);
    }

    @Override
    public String getPipetteModel() throws DeviceAPIException {
        return readString(PIPETTE_MODEL);
    }

    @Override
    public void setPipetteModel(String model) throws DeviceAPIException {
        writeCommand(PIPETTE_MODEL, model);
    }

    @Override
    public int getPipetteModelType() throws DeviceAPIException {
        return readInt(PIPETTE_MODEL_TYPE);
    }

    @Override
    public String getManufacturer() throws DeviceAPIException {
        return readString(MANUFACTURER);
    }

    /**
     * The mounting date is one of the few identity values that has a setter, and it goes through
     * writeDate like the other dates.
     */
    @Override
    public Date getMountingDate() throws DeviceAPIException {
        return readDate(MOUNTING_DATE);
    }

    @Override
    public void setMountingDate(Date date) throws DeviceAPIException {
        writeDate(MOUNTING_DATE, date);
    }

    @Override
    public int getApplicationIdentifier() throws DeviceAPIException {
        return readInt(APPLICATION_IDENTIFIER);
    }

    @Override
    public String getCompanyName() throws DeviceAPIException {
        return readString(COMPANY_NAME);
    }

    @Override
    public String getBLEName() throws DeviceAPIException {
        return readString(BLE_NAME);
    }

    @Override
    public String getFirmwareVersion() throws DeviceAPIException {
        return readString(FIRMWARE_VERSION);
    }

    @Override
    public Date getTransferWakeUpDate() throws DeviceAPIException {
        return readDate(TRANSFER_WAKE_UP_DATE);
    }

    @Override
    public Object getForceSensorCalibrationData() throws DeviceAPIException {
        sendCommand(OperationType.READ, FORCE_SENSOR_CALIBRATION_DATA);
        return null;
    }

    /**
     * The aspirate and dispense message strings are readable on their own. In this class they are
     * written only through the mode setters at the end: setPIPETMode and setREVERSEMode carry both
     * texts, while setMIXMode carries only the aspirate text.
     */
    @Override
    public String getMessageAspirate() throws DeviceAPIException {
        return readString(MESSAGE_ASPIRATE);
    }

    @Override
    public String getMessageDispense() throws DeviceAPIException {
        return readString(MESSAGE_DISPENSE);
    }

    @Override
    public Date getBatteryDownDate() throws DeviceAPIException {
        return readDate(BATTERY_DOWN_DATE);
    }

    /**
     * Battery and uptime figures are read-only ints, covering the estimated time to low battery,
     * the battery level and the hour counts since manufacturing, last power-on and last power-off.
     */
    @Override
    public int getEstimatedTimeToLowLevelBattery() throws DeviceAPIException {
        return readInt(ESTIMATED_TIME_TO_LOW_LEVEL_BATTERY);
    }

    @Override
    public int getBatteryLevel() throws DeviceAPIException {
        return readInt(BATTERY_LEVEL);
    }

    @Override
    public int getNumberOfHoursFromManufacturing() throws DeviceAPIException {
        return readInt(NUMBER_OF_HOURS_FROM_MANUFACTURING);
    }

    @Override
    public int getNumberOfHoursFromLastPowerOn() throws DeviceAPIException {
        return readInt(NUMBER_OF_HOURS_FROM_LAST_POWER_ON);
    }

    @Override
    public int getNumberOfHoursFromLastPowerOff() throws DeviceAPIException {
        return readInt(NUMBER_OF_HOURS_FROM_LAST_POWER_OFF);
    }

    /**
     * Writes the whole PIPET mode in one command with five arguments in a fixed order: volume,
     * aspirate speed value, dispense speed value, aspirate text, dispense text. Speeds are sent as
     * their getValue() result rather than as the objects, and a null speed throws
     * NullPointerException before the write.
     */
    @Override
    public void setPIPETMode(final PIPETMode pipetMode) throws DeviceAPIException {
        writeCommand(PIPET_MODE,
                pipetMode.getVolume(),
                pipetMode.getAspirateSpeed().getValue(),
                pipetMode.getDispenseSpeed().getValue(),
                pipetMode.getAspirateText(),
                pipetMode.getDispenseText());
    }

    /**
     * REVERSE mode uses the same five-argument order as setPIPETMode and differs only in its
     * REVERSE_MODE identifier.
     */
    @Override
    public void setREVERSEMode(final REVERSEMode reverseMode) throws DeviceAPIException {
        writeCommand(REVERSE_MODE,
                reverseMode.getVolume(),
                reverseMode.getAspirateSpeed().getValue(),
                reverseMode.getDispenseSpeed().getValue(),
                reverseMode.getAspirateText(),
                reverseMode.getDispenseText());
    }

    /**
     * MIX mode adds the getNumber() value as the second argument and sends only the aspirate text,
     * so the order is volume, number, aspirate speed value, dispense speed value, aspirate text.
     * Reordering these arguments would send each value to a different position in the command.
     */
    @Override
    public void setMIXMode(final MIXMode mixMode) throws DeviceAPIException {
        writeCommand(MIX_MODE,
                mixMode.getVolume(),
                mixMode.getNumber(),
                mixMode.getAspirateSpeed().getValue(),
                mixMode.getDispenseSpeed().getValue(),
                mixMode.getAspirateText());
    }
}
