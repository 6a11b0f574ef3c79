/*
 * Mutable settings for a reverse pipetting operation, with the same shape as PipetMode: a volume
 * plus aspirate and dispense speed levels.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class ReverseMode {
	private double volume;
	/**
	 * Both speeds are null until set, and toString then shows null.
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
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ReverseMode [volume=" + volume + ", aspirateSpeed=" + aspirateSpeed + ", dispenseSpeed=" + dispenseSpeed
				+ "]";
	}
}
