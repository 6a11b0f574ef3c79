/*
 * Holds, for one month number, the list of per-mode repartition entries of pipetting cycles.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import java.util.ArrayList;
import java.util.List;

/**
 * Repartition of the pipetting cycles of a month by mode.
 */
public class PipettingCycleRepartitionPerMonth {

	private int month;
	/**
	 * The list starts empty and has no setter; callers add entries through the list the getter
	 * returns.
	 */
	private List<PipettingCycleRepartition> pipettingCycleRepartitions = new ArrayList<>();

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public List<PipettingCycleRepartition> getPipettingCycleRepartitions() {
		return pipettingCycleRepartitions;
	}

	/**
	 * The output includes each entry's own toString.
	 */
	@Override
	public String toString() {
		return "PipettingCycleRepartitionPerMonth [month=" + month + ", pipettingCycleRepartitions=" + pipettingCycleRepartitions + "]";
	}
}
