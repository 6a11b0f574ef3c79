/*
 * Mutable trio of integer stroke values at the minimum, 50 and 100 points, each 0 until set.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class StrokeAdjustment {
	
	/**
	 * These are int values, while VolumeAdjustment keeps its matching three points as doubles.
	 */
	private int atMin;
	private int at50Per100;
	private int at100Per100;
	
	public int getAtMin() {
		return atMin;
	}
	public void setAtMin(int atMin) {
		this.atMin = atMin;
	}
	public int getAt50Per100() {
		return at50Per100;
	}
	public void setAt50Per100(int at50Per100) {
		this.at50Per100 = at50Per100;
	}
	public int getAt100Per100() {
		return at100Per100;
	}
	public void setAt100Per100(int at100Per100) {
		this.at100Per100 = at100Per100;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "StrokeAdjustment [atMin=" + atMin + ", at50Per100=" + at50Per100 + ", at100Per100=" + at100Per100
				+ "]";
	}
	
}
