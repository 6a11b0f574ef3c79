/*
 * Snapshot of an adjustment: a total cycle count plus a volume and a step count at each of three
 * points, min, 50 and 100. The fields are set only by the constructor and read through getters,
 * and no setters exist, so a record does not change after creation.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public class RecordAdjustmentLog {
	private int totalNbCycles;
	/**
	 * Each point pairs a double volume with an int step count, for example volumeAdjustmentMin
	 * with stepAdjustmentMin, and likewise for 50 and 100.
	 */
	private double volumeAdjustmentMin;
	private int stepAdjustmentMin;
	private double volumeAdjustment50;
	private int stepAdjustment50;
	private double volumeAdjustment100;
	private int stepAdjustment100;
	
	/**
	 * After the cycle count, the arguments alternate volume then step for min, 50 and 100. An int
	 * passed in a double position is widened silently, so the argument order is not caught by the
	 * compiler.
	 */
	public RecordAdjustmentLog(int totalNbCycles, double volumeAdjustmentMin, int stepAdjustmentMin,
			double volumeAdjustment50, int stepAdjustment50, double volumeAdjustment100, int stepAdjustment100) {
		this.totalNbCycles = totalNbCycles;
		this.volumeAdjustmentMin = volumeAdjustmentMin;
		this.stepAdjustmentMin = stepAdjustmentMin;
		this.volumeAdjustment50 = volumeAdjustment50;
		this.stepAdjustment50 = stepAdjustment50;
		this.volumeAdjustment100 = volumeAdjustment100;
		this.stepAdjustment100 = stepAdjustment100;
	}
	public int getTotalNbCycles() {
		return totalNbCycles;
	}
	public double getVolumeAdjustmentMin() {
		return volumeAdjustmentMin;
	}
	public int getStepAdjustmentMin() {
		return stepAdjustmentMin;
	}
	public double getVolumeAdjustment50() {
		return volumeAdjustment50;
	}
	public int getStepAdjustment50() {
		return stepAdjustment50;
	}
	public double getVolumeAdjustment100() {
		return volumeAdjustment100;
	}
	public int getStepAdjustment100() {
		return stepAdjustment100;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RecordAdjustmentLog [totalNbCycles=" + totalNbCycles + ", volumeAdjustmentMin=" + volumeAdjustmentMin
				+ ", stepAdjustmentMin=" + stepAdjustmentMin + ", volumeAdjustment50=" + volumeAdjustment50
				+ ", stepAdjustment50=" + stepAdjustment50 + ", volumeAdjustment100=" + volumeAdjustment100
				+ ", stepAdjustment100=" + stepAdjustment100 + "]";
	}
	
	
}
