package com.ralmevio.velnotia.device.api.model.ble;

/**
 * The device status and system error part of the {@link AdvertisingInfo} object.
 * 
 */
public class StatusErrorSystem {

	/**
	 * Boxed Booleans, so each flag can be null when the advertising packet did not set it; callers
	 * must check before unboxing.
	 */
	private Boolean serviceAlarmDeactivated;
	private Boolean lowBatteryLevel;
	private Boolean forceSensorAlarm;
	private Boolean mode;

	/**
	 * Returns if the service alarm is deactivated or not.
	 * 
	 * @return true when the service alarm is deactivated, false otherwise.
	 */
	public Boolean getServiceAlarmDeactivated() {
		// May return null when never set; auto-unboxing into boolean would then throw
		// NullPointerException.
		return serviceAlarmDeactivated;
	}

	/**
	 * Set if the service alarm is deactivated or not.
	 * 
	 * @param serviceAlarmDeactivated
	 *            true when the service alarm is deactivated, false otherwise.
	 */
	public void setServiceAlarmDeactivated(Boolean serviceAlarmDeactivated) {
		this.serviceAlarmDeactivated = serviceAlarmDeactivated;
	}

	/**
	 * Returns the low battery alarm.
	 * 
	 * @return true when battery level is low, false otherwise.
	 */
	public Boolean getLowBatteryLevel() {
		return lowBatteryLevel;
	}

	/**
	 * Set the low battery alarm.
	 * 
	 * @param lowBatteryLevel
	 *            true when battery level is low, false otherwise.
	 */
	public void setLowBatteryLevel(Boolean lowBatteryLevel) {
		this.lowBatteryLevel = lowBatteryLevel;
	}

	/**
	 * Returns the force sensor alarm.
	 * 
	 * @return true when the force sensor is in alarm mode, false otherwise.
	 */
	public Boolean getForceSensorAlarm() {
		return forceSensorAlarm;
	}

	/**
	 * Set the force sensor alarm.
	 * 
	 * @param forceSensorAlarm
	 *            true when the force sensor is in alarm mode, false otherwise.
	 */
	public void setForceSensorAlarm(Boolean forceSensorAlarm) {
		this.forceSensorAlarm = forceSensorAlarm;
	}

	/**
	 * Returns the BLE mode.
	 * 
	 * @return the mode flag.
	 */
	public Boolean getMode() {
		// The flag's meaning is not given here; only its Boolean value, possibly null, is kept.
		return mode;
	}

	/**
	 * Set the BLE mode.
	 * 
	 * @param mode
	 *            the mode flag.
	 */
	public void setMode(Boolean mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		// Prints null flags as "null", which tells unset apart from false.
		return "StatusErrorSystem [serviceAlarmDeactivated=" + serviceAlarmDeactivated + ", lowBatteryLevel="
				+ lowBatteryLevel + ", forceSensorAlarm=" + forceSensorAlarm + ", mode=" + mode + "]";
	}
}
