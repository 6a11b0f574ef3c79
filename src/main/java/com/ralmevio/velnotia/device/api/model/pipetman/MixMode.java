/*
 * Mutable settings for a mix operation: three numbered volumes, a mix volume, and the aspirate and
 * dispense speed levels.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class MixMode {
	
	/**
	 * The setters do no range check, so any double, including a negative value or NaN, is stored
	 * as given; each volume defaults to 0.0.
	 */
	private double volume1;
	private double volume2;
	private double volume3;
	private double volumeMix;
	/**
	 * Both speed fields stay null until set, since no constructor fills them.
	 */
	private AspirateSpeed aspirateSpeed;
	private DispenseSpeed dispenseSpeed;
	
	public double getVolume1() {
		return volume1;
	}

	public void setVolume1(double volume1) {
		this.volume1 = volume1;
	}

	public double getVolume2() {
		return volume2;
	}

	public void setVolume2(double volume2) {
		this.volume2 = volume2;
	}

	public double getVolume3() {
		return volume3;
	}

	public void setVolume3(double volume3) {
		this.volume3 = volume3;
	}

	public double getVolumeMix() {
		return volumeMix;
	}

	public void setVolumeMix(double volumeMix) {
		this.volumeMix = volumeMix;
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
		// Prints the speeds by constant name, for example aspirateSpeed=ONE, or null when unset.
		return "MixMode [volume1=" + volume1 + ", volume2=" + volume2 + ", volume3=" + volume3 + ", volumeMix="
				+ volumeMix + ", aspirateSpeed=" + aspirateSpeed + ", dispenseSpeed=" + dispenseSpeed + "]";
	}
}
