package com.ralmevio.velnotia.device.api.model.mfbutton;

/**
 * One force sample of a pipetting event: its number, its time since the start (ms) and its value.
 */
public class ForceInfo {

	private int number;
	/**
	 * Value is in milliseconds since the event start, and an int reaches about 24.8 days before
	 * overflowing.
	 */
	private int timeSinceStart;
	private int value;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getTimeSinceStart() {
		return timeSinceStart;
	}

	public void setTimeSinceStart(int timeSinceStart) {
		this.timeSinceStart = timeSinceStart;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ForceInfo [number=" + number + ", timeSinceStart=" + timeSinceStart + ", value=" + value + "]";
	}
}
