/*
 * Holds, for one month number, the list of per-application repartition entries of pipetting
 * cycles.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import java.util.ArrayList;
import java.util.List;

/**
 * Repartition of the pipetting cycles of a month by application.
 */
public class PipettingCycleRepartitionPerApp {

	private int month;
	/**
	 * The list starts empty and has no setter; callers fill it through the list returned by the
	 * getter.
	 */
	private List<PipettingCycleRepartitionForApps> pipettingCycleRepartitions = new ArrayList<>();

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public List<PipettingCycleRepartitionForApps> getPipettingCycleRepartitions() {
		return pipettingCycleRepartitions;
	}

	/**
	 * The output includes the toString of each entry in turn.
	 */
	@Override
	public String toString() {
		return "PipettingCycleRepartitionPerApp [month=" + month + ", pipettingCycleRepartitions=" + pipettingCycleRepartitions + "]";
	}
}
