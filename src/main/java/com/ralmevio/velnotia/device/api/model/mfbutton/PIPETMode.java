/*
 * Holds one mode's settings as a mutable bean: two ints, a double volume, aspirate and dispense
 * speed objects with matching text strings, and two mix ints. Each setter stores its value
 * unchanged and each getter returns it, with no validation or link between fields, so a new
 * instance keeps the Java defaults (0, 0.0, null) until set.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;

/**
 * REVERSEMode declares the same fields and accessors with no shared supertype, so a field added
 * here must be added there by hand.
 */
public class PIPETMode {
	
	private int pm;

	private int pw;
	
	private double volume;
	
	private AspirateSpeed aspirateSpeed;
	
	private DispenseSpeed dispenseSpeed;
	
	private String aspirateText;
	
	private String dispenseText;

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
	
	/**
	 * Returns the same object that was last set, or null if no setter has run.
	 */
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
