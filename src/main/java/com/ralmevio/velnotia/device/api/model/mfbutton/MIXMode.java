/*
 * Holds the settings of one mix mode as a mutable bean: an aspirate speed and a dispense speed,
 * each paired with a text, plus a volume and several integer values, with a getter and setter for
 * each field and no validation.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

/**
 * Mix mode entity object.
 * 
 */
public class MIXMode {

	/**
	 * Each speed and its text are stored separately, so nothing keeps them in step; references
	 * that are never set stay null.
	 */
	private AspirateSpeed aspirateSpeed;
	private String aspirateText;
	private DispenseSpeed dispenseSpeed;
	private String dispenseText;
	private int pm;
	private int pw;
	/**
	 * volume is the only double; pm, pw, number, mix1 and mix2 are ints that default to 0 and
	 * accept any value, including negatives.
	 */
	private double volume;
	private int number;
	private int mix1;
	private int mix2;

	public int getPm() {
		return pm;
	}
	public void setPm(int pm) {
		this.pm = pm;
	}
	
	public int getPw() {
		return pw;
	}
	public void setPw(int pw) {
		this.pw = pw;
	}
	
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
	}
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	
	public AspirateSpeed getAspirateSpeed() {
		return aspirateSpeed;
	}
	public void setAspirateSpeed(AspirateSpeed aspirateSpeed) {
		this.aspirateSpeed = aspirateSpeed;
	}
	
	public DispenseSpeed getDispenseSpeed() {
		return dispenseSpeed;
	}
	public void setDispenseSpeed(DispenseSpeed dispenseSpeed) {
		this.dispenseSpeed = dispenseSpeed;
	}
	
	public String getAspirateText() {
		return aspirateText;
	}
	public void setAspirateText(String aspirateText) {
		this.aspirateText = aspirateText;
	}
	
	public String getDispenseText() {
		return dispenseText;
	}
	public void setDispenseText(String dispenseText) {
		this.dispenseText = dispenseText;
	}

	public void setMix1(int mix1) {
		this.mix1 = mix1;
	}

	public void setMix2(int mix2) {
		this.mix2 = mix2;
	}

	public int getMix1() {
		return mix1;
	}

	public int getMix2() {
		return mix2;
	}
}
