/*
 * Holds the share of cycles for five modes as independent double fields, each written and read
 * through one accessor pair.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

public class PipettingCycleRepartition {
	
	/**
	 * Nothing checks the range or that the five values add up to a whole, and the code does not
	 * fix whether 50 or 0.5 means half; that scale is left to whoever fills the object.
	 */
	private double percentOfPIPETMode;
	private double percentOfREVERSEMode;
	private double percentOfMIXMode; 
	private double percentOfREPEATMode;
	private double percentOfCustomMode;

	/**
	 * Only calls the Object constructor, so all five shares start at 0.0.
	 */
	public PipettingCycleRepartition() {
		super();
	}

	public double getPercentOfPIPETMode() {
		return percentOfPIPETMode;
	}
	
	public void setPercentOfPIPETMode(double percentOfPIPETMode) {
		this.percentOfPIPETMode = percentOfPIPETMode;
	}
	
	public double getPercentOfREVERSEMode() {
		return percentOfREVERSEMode;
	}
	
	public void setPercentOfREVERSEMode(double percentOfREVERSEMode) {
		this.percentOfREVERSEMode = percentOfREVERSEMode;
	}
	
	public double getPercentOfMIXMode() {
		return percentOfMIXMode;
	}
	
	public void setPercentOfMIXMode(double percentOfMIXMode) {
		this.percentOfMIXMode = percentOfMIXMode;
	}
	
	public double getPercentOfREPEATMode() {
		return percentOfREPEATMode;
	}
	
	public void setPercentOfREPEATMode(double percentOfREPEATMode) {
		this.percentOfREPEATMode = percentOfREPEATMode;
	}
	
	public void setPercentOfCustomMode(double percentOfCustomMode) {
		this.percentOfCustomMode = percentOfCustomMode;
	}
	
	public double getPercentOfCustomMode() {
		return percentOfCustomMode;
	}

}
