/*
 * Holds four int counters, one per quarter of volume, each a plain field set and read through its
 * own accessor pair with no arithmetic between them.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

/**
 * No total is kept and nothing ties the four counts together, so each starts at 0 and can be set
 * negative or past any sum; what the counts mean is left to the callers.
 */
public class PipetteVolumeUsingCounter {

	private int from0To25PercentOfVolume;
	private int from25To50PercentOfVolume;
	private int from50To75PercentOfVolume;
	private int from75To100PercentOfVolume;
	
	public int getFrom0To25PercentOfVolume() {
		return from0To25PercentOfVolume;
	}
	
	public void setFrom0To25PercentOfVolume(int from0To25PercentOfVolume) {
		this.from0To25PercentOfVolume = from0To25PercentOfVolume;
	}
	
	public int getFrom25To50PercentOfVolume() {
		return from25To50PercentOfVolume;
	}
	
	public void setFrom25To50PercentOfVolume(int from25To50PercentOfVolume) {
		this.from25To50PercentOfVolume = from25To50PercentOfVolume;
	}

	public int getFrom50To75PercentOfVolume() {
		return from50To75PercentOfVolume;
	}

	public void setFrom50To75PercentOfVolume(int from50To75PercentOfVolume) {
		this.from50To75PercentOfVolume = from50To75PercentOfVolume;
	}
	
	public int getFrom75To100PercentOfVolume() {
		return from75To100PercentOfVolume;
	}
	
	public void setFrom75To100PercentOfVolume(int from75To100PercentOfVolume) {
		this.from75To100PercentOfVolume = from75To100PercentOfVolume;
	}
}
