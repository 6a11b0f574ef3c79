/*
 * Holds the share of cycles for three apps as double fields with plain accessors; as in
 * PipettingCycleRepartition, no range or sum is enforced and the no-argument constructor leaves
 * each at 0.0.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

public class PipettingCycleRepartitionForApps {
	
	private double percentOfFreeApp;
	private double percentOfBATApp;
	private double percentOfTn2App;

	public PipettingCycleRepartitionForApps() {
		super();
	}

	public double getPercentOfFreeApp() {
		return percentOfFreeApp;
	}
	
	public void setPercentOfFreeApp(double percentOfFreeApp) {
		this.percentOfFreeApp = percentOfFreeApp;
	}
	
	public double getPercentOfBATApp() {
		return percentOfBATApp;
	}
	
	public void setPercentOfBATApp(double percentOfBATApp) {
		this.percentOfBATApp = percentOfBATApp;
	}
	
	public double getPercentOfTn2App() {
		return percentOfTn2App;
	}
	
	public void setPercentOfTn2App(double percentOfTn2App) {
		this.percentOfTn2App = percentOfTn2App;
	}
	
}
