/*
 * Mutable trio of double volume values at the minimum, 50 and 100 points, each 0.0 until set.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class VolumeAdjustment {
	
	/**
	 * The setters store any double, including a negative value or NaN, with no range check;
	 * toString prints all three values.
	 */
	private double atMin;
	private double at50Per100;
	private double at100Per100;
	
	public double getAtMin() {
		return atMin;
	}
	public void setAtMin(double atMin) {
		this.atMin = atMin;
	}
	public double getAt50Per100() {
		return at50Per100;
	}
	public void setAt50Per100(double at50Per100) {
		this.at50Per100 = at50Per100;
	}
	public double getAt100Per100() {
		return at100Per100;
	}
	public void setAt100Per100(double at100Per100) {
		this.at100Per100 = at100Per100;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "VolumeAdjustment [atMin=" + atMin + ", at50Per100=" + at50Per100 + ", at100Per100=" + at100Per100
				+ "]";
	}
	
	

}
