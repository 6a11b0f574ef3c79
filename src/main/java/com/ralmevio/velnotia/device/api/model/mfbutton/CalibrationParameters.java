/*
 * Holds one set of pipette calibration data as a mutable bean: the pipette's identity, the
 * instruments used with their serial numbers and next calibration dates, the ambient conditions
 * and corrections, the control record, and a mean, systematic error and random error at three
 * levels. Each field is reached only through its own getter and setter pair, and toString joins
 * them all into one line. No setter checks its argument, so the object keeps whatever values it is
 * given. Fields that are never set keep Java defaults: 0 for numbers and null for strings and
 * dates.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import java.util.Date;

/**
 * There is only the implicit no-argument constructor, so an instance is filled one field at a time
 * through the setters; no field is required and no field depends on another.
 */
public class CalibrationParameters {

	/**
	 * calibrationNumber is an int with no range check, so zero or negative values are stored as
	 * given.
	 */
	private int calibrationNumber;
	private String pipetteModel;
	private String serialNumber;
	private String tipsType;

	/**
	 * Each instrument is described by a serial number string paired with the Date of its next
	 * calibration; the two are independent, so one can be set while its partner stays null.
	 */
	private String balanceSerialNumber;
	private Date calibrationBalanceNextDate;
	/**
	 * balanceResolution is the only instrument field held as a double rather than as a string or a
	 * date.
	 */
	private double balanceResolution;
	private String temperatureSensorSerialNumber;
	private Date calibrationTemperatureSensorNextDate;
	private String hygrometricSensorSerialNumber;
	private Date calibrationHygrometricSensorNextDate;
	private String barometricSensorSerialNumber;
	private Date calibrationBarometricSensorNextDate;
	private String waterSensorSerialNumber;
	private Date calibrationWaterSensorNextDate;

	/**
	 * The corrections and airTemperature are doubles, while barometricPressure and
	 * relativeHumidity are ints, so a caller holding a fractional reading must convert it before
	 * calling their setters; for example, (int) 1013.6 gives 1013.
	 */
	private double factorZCorrection;
	private double evaporationCorrection;
	private double airTemperature;
	private int barometricPressure;
	private int relativeHumidity;

	/**
	 * controlDate and controllerName are separate from the instrument dates above and are not
	 * checked against them.
	 */
	private Date controlDate;
	private String controllerName;

	/**
	 * The results come as three triplets of mean, systematic error and random error, one for each
	 * level named by the fields: 10 percent, 50 percent and nominal; the class does not compute
	 * any of them from the others, so keeping them consistent is up to the caller.
	 */
	private double meanAt10Percent;
	private double systematicErrorAt10Percent;
	private double randomErrorAt10Percent;

	private double meanAt50Percent;
	private double systematicErrorAt50Percent;
	private double randomErrorAt50Percent;

	private double meanNominal;
	private double systematicErrorNominal;
	private double randomErrorNominal;

	/**
	 * Getters return the stored value directly; for int and double fields an unset value reads as
	 * 0 or 0.0, which cannot be told apart from a real zero.
	 */
	public int getCalibrationNumber() {
		return calibrationNumber;
	}

	/**
	 * Setters overwrite the previous value unconditionally, so calling one twice keeps only the
	 * last value.
	 */
	public void setCalibrationNumber(int calibrationNumber) {
		this.calibrationNumber = calibrationNumber;
	}

	public String getPipetteModel() {
		return pipetteModel;
	}

	public void setPipetteModel(String pipetteModel) {
		this.pipetteModel = pipetteModel;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getTipsType() {
		return tipsType;
	}

	public void setTipsType(String tipsType) {
		this.tipsType = tipsType;
	}

	public String getBalanceSerialNumber() {
		return balanceSerialNumber;
	}

	public void setBalanceSerialNumber(String balanceSerialNumber) {
		this.balanceSerialNumber = balanceSerialNumber;
	}

	/**
	 * Date getters and setters pass the same Date instance in and out without copying, so changing
	 * a Date after setting or getting it also changes what this object holds.
	 */
	public Date getCalibrationBalanceNextDate() {
		return calibrationBalanceNextDate;
	}

	public void setCalibrationBalanceNextDate(Date calibrationBalanceNextDate) {
		this.calibrationBalanceNextDate = calibrationBalanceNextDate;
	}

	public double getBalanceResolution() {
		return balanceResolution;
	}

	public void setBalanceResolution(double balanceResolution) {
		this.balanceResolution = balanceResolution;
	}

	public String getTemperatureSensorSerialNumber() {
		return temperatureSensorSerialNumber;
	}

	public void setTemperatureSensorSerialNumber(String temperatureSensorSerialNumber) {
		this.temperatureSensorSerialNumber = temperatureSensorSerialNumber;
	}

	public Date getCalibrationTemperatureSensorNextDate() {
		return calibrationTemperatureSensorNextDate;
	}

	public void setCalibrationTemperatureSensorNextDate(Date calibrationTemperatureSensorNextDate) {
		this.calibrationTemperatureSensorNextDate = calibrationTemperatureSensorNextDate;
	}

	public String getHygrometricSensorSerialNumber() {
		return hygrometricSensorSerialNumber;
	}

	public void setHygrometricSensorSerialNumber(String hygrometricSensorSerialNumber) {
		this.hygrometricSensorSerialNumber = hygrometricSensorSerialNumber;
	}

	public Date getCalibrationHygrometricSensorNextDate() {
		return calibrationHygrometricSensorNextDate;
	}

	public void setCalibrationHygrometricSensorNextDate(Date calibrationHygrometricSensorNextDate) {
		this.calibrationHygrometricSensorNextDate = calibrationHygrometricSensorNextDate;
	}

	public String getBarometricSensorSerialNumber() {
		return barometricSensorSerialNumber;
	}

	public void setBarometricSensorSerialNumber(String barometricSensorSerialNumber) {
		this.barometricSensorSerialNumber = barometricSensorSerialNumber;
	}

	public Date getCalibrationBarometricSensorNextDate() {
		return calibrationBarometricSensorNextDate;
	}

	public void setCalibrationBarometricSensorNextDate(Date calibrationBarometricSensorNextDate) {
		this.calibrationBarometricSensorNextDate = calibrationBarometricSensorNextDate;
	}

	public String getWaterSensorSerialNumber() {
		return waterSensorSerialNumber;
	}

	public void setWaterSensorSerialNumber(String waterSensorSerialNumber) {
		this.waterSensorSerialNumber = waterSensorSerialNumber;
	}

	public Date getCalibrationWaterSensorNextDate() {
		return calibrationWaterSensorNextDate;
	}

	public void setCalibrationWaterSensorNextDate(Date calibrationWaterSensorNextDate) {
		this.calibrationWaterSensorNextDate = calibrationWaterSensorNextDate;
	}

	public double getFactorZCorrection() {
		return factorZCorrection;
	}

	public void setFactorZCorrection(double factorZCorrection) {
		this.factorZCorrection = factorZCorrection;
	}

	public double getEvaporationCorrection() {
		return evaporationCorrection;
	}

	public void setEvaporationCorrection(double evaporationCorrection) {
		this.evaporationCorrection = evaporationCorrection;
	}

	public double getAirTemperature() {
		return airTemperature;
	}

	public void setAirTemperature(double airTemperature) {
		this.airTemperature = airTemperature;
	}

	public int getBarometricPressure() {
		return barometricPressure;
	}

	public void setBarometricPressure(int barometricPressure) {
		this.barometricPressure = barometricPressure;
	}

	public int getRelativeHumidity() {
		return relativeHumidity;
	}

	public void setRelativeHumidity(int relativeHumidity) {
		this.relativeHumidity = relativeHumidity;
	}

	public Date getControlDate() {
		return controlDate;
	}

	public void setControlDate(Date controlDate) {
		this.controlDate = controlDate;
	}

	public String getControllerName() {
		return controllerName;
	}

	public void setControllerName(String controllerName) {
		this.controllerName = controllerName;
	}

	public double getMeanAt10Percent() {
		return meanAt10Percent;
	}

	public void setMeanAt10Percent(double meanAt10Percent) {
		this.meanAt10Percent = meanAt10Percent;
	}

	public double getSystematicErrorAt10Percent() {
		return systematicErrorAt10Percent;
	}

	public void setSystematicErrorAt10Percent(double systematicErrorAt10Percent) {
		this.systematicErrorAt10Percent = systematicErrorAt10Percent;
	}

	public double getRandomErrorAt10Percent() {
		return randomErrorAt10Percent;
	}

	public void setRandomErrorAt10Percent(double randomErrorAt10Percent) {
		this.randomErrorAt10Percent = randomErrorAt10Percent;
	}

	public double getMeanAt50Percent() {
		return meanAt50Percent;
	}

	public void setMeanAt50Percent(double meanAt50Percent) {
		this.meanAt50Percent = meanAt50Percent;
	}

	public double getSystematicErrorAt50Percent() {
		return systematicErrorAt50Percent;
	}

	public void setSystematicErrorAt50Percent(double systematicErrorAt50Percent) {
		this.systematicErrorAt50Percent = systematicErrorAt50Percent;
	}

	public double getRandomErrorAt50Percent() {
		return randomErrorAt50Percent;
	}

	public void setRandomErrorAt50Percent(double randomErrorAt50Percent) {
		this.randomErrorAt50Percent = randomErrorAt50Percent;
	}

	public double getMeanNominal() {
		return meanNominal;
	}

	public void setMeanNominal(double meanNominal) {
		this.meanNominal = meanNominal;
	}

	public double getSystematicErrorNominal() {
		return systematicErrorNominal;
	}

	public void setSystematicErrorNominal(double systematicErrorNominal) {
		this.systematicErrorNominal = systematicErrorNominal;
	}

	public double getRandomErrorNominal() {
		return randomErrorNominal;
	}

	public void setRandomErrorNominal(double randomErrorNominal) {
		this.randomErrorNominal = randomErrorNominal;
	}

	/**
	 * Builds the text by plain string concatenation in field order; null strings and dates appear
	 * as the word null, dates use Date.toString, and doubles print in Double.toString form, such
	 * as 0.0 for an unset value.
	 */
	@Override
	public String toString() {
		return "CalibrationParameters [calibrationNumber=" + calibrationNumber
				+ ", pipetteModel=" + pipetteModel + ", serialNumber=" + serialNumber
				+ ", tipsType=" + tipsType + ", balanceSerialNumber=" + balanceSerialNumber
				+ ", calibrationBalanceNextDate=" + calibrationBalanceNextDate
				+ ", balanceResolution=" + balanceResolution
				+ ", temperatureSensorSerialNumber=" + temperatureSensorSerialNumber
				+ ", calibrationTemperatureSensorNextDate=" + calibrationTemperatureSensorNextDate
				+ ", hygrometricSensorSerialNumber=" + hygrometricSensorSerialNumber
				+ ", calibrationHygrometricSensorNextDate=" + calibrationHygrometricSensorNextDate
				+ ", barometricSensorSerialNumber=" + barometricSensorSerialNumber
				+ ", calibrationBarometricSensorNextDate=" + calibrationBarometricSensorNextDate
				+ ", waterSensorSerialNumber=" + waterSensorSerialNumber
				+ ", calibrationWaterSensorNextDate=" + calibrationWaterSensorNextDate
				+ ", factorZCorrection=" + factorZCorrection + ", evaporationCorrection="
				+ evaporationCorrection + ", airTemperature=" + airTemperature
				+ ", barometricPressure=" + barometricPressure + ", relativeHumidity="
				+ relativeHumidity + ", controlDate=" + controlDate + ", controllerName="
				+ controllerName + ", meanAt10Percent=" + meanAt10Percent
				+ ", systematicErrorAt10Percent=" + systematicErrorAt10Percent
				+ ", randomErrorAt10Percent=" + randomErrorAt10Percent + ", meanAt50Percent="
				+ meanAt50Percent + ", systematicErrorAt50Percent=" + systematicErrorAt50Percent
				+ ", randomErrorAt50Percent=" + randomErrorAt50Percent + ", meanNominal="
				+ meanNominal + ", systematicErrorNominal=" + systematicErrorNominal
				+ ", randomErrorNominal=" + randomErrorNominal + "]";
	}
}
