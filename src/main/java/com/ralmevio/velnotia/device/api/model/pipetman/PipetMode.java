/*
 * Mutable settings for a plain pipetting operation: one volume plus aspirate and dispense speed
 * levels.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class PipetMode {

	/**
	 * Stored as given with no range check; defaults to 0.0.
	 */
	private double volume;
	/**
	 * Both speeds stay null until set, since no constructor fills them, and toString then prints
	 * null.
	 */
	private AspirateSpeed aspirateSpeed;
	private DispenseSpeed dispenseSpeed;
	
	public double getVolume() {
		return volume;
	}
	public void setVolume(double volume) {
		this.volume = volume;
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
	@Override
	public String toString() {
		return "PipetMode [volume=" + volume + ", aspirateSpeed=" + aspirateSpeed + ", dispenseSpeed=" + dispenseSpeed
				+ "]";
	}
	
	
}
