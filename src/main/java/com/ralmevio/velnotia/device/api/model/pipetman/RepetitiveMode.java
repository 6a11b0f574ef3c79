/*
 * Mutable settings for repetitive dispensing: a volume per aliquot, a number of aliquots, and
 * aspirate and dispense speed levels.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class RepetitiveMode {
	/**
	 * Stored with no range check; defaults to 0.0.
	 */
	private double volumeOfAliquot;
	/**
	 * No check is made on the count, so zero or negative values are stored as given.
	 */
	private int numberOfAliquot;
	/**
	 * Both speeds default to null until their setters run, and toString then prints null.
	 */
	private AspirateSpeed aspirateSpeed;
	private DispenseSpeed dispenseSpeed;
	
	public double getVolumeOfAliquot() {
		return volumeOfAliquot;
	}
	public void setVolumeOfAliquot(double volumeOfAliquot) {
		this.volumeOfAliquot = volumeOfAliquot;
	}
	public int getNumberOfAliquot() {
		return numberOfAliquot;
	}
	public void setNumberOfAliquot(int numberOfAliquot) {
		this.numberOfAliquot = numberOfAliquot;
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
		return "RepetitiveMode [volumeOfAliquot=" + volumeOfAliquot + ", numberOfAliquot=" + numberOfAliquot
				+ ", aspirateSpeed=" + aspirateSpeed + ", dispenseSpeed=" + dispenseSpeed + "]";
	}
	
	
}
