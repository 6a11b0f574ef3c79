/*
 * Per-company device tally that holds one counter per device status, plus response and event
 * counts. setCount(DeviceStatus, int) writes one status counter and then rebuilds countTotal from
 * the seven status counters. The plain per-field setters do not touch the total, so mixing the two
 * styles can leave countTotal stale. The company is only held as a reference and is read back by
 * toString.
 */
package com.ralmevio.eobject.core.analysis.model;

import com.ralmevio.eobject.core.model.Company;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;

public class AnalysisReportResult extends IAnalysisResult {

	private static final long serialVersionUID = 1L;
	private Company company;
	private int countPreprovisioned = 0;
	private int countProvisioned = 0;
	private int countActive = 0;
	private int countInactive = 0;
	private int countDisabled = 0;
	private int countDeleted = 0;
	private int countUpgrading = 0;
	private int countTotal = 0;
	/**
	 * Responses and events are kept apart from the status counters and never enter countTotal.
	 */
	private int countResponses = 0;
	private int countEvents = 0;

	/**
	 * Constructor
	 */
	public AnalysisReportResult() {
	}

	/**
	 * Constructor
	 * 
	 * @param company
	 *          (Assigned)
	 */
	public AnalysisReportResult(Company company) {
		this.company = company;
	}

	public Company getCompany() {
		return this.company;
	}

	public int getCountActive() {
		return this.countActive;
	}

	public int getCountDeleted() {
		return this.countDeleted;
	}

	public int getCountDisabled() {
		return this.countDisabled;
	}

	public int getCountEvents() {
		return this.countEvents;
	}

	public int getCountInactive() {
		return this.countInactive;
	}

	public int getCountPreprovisioned() {
		return this.countPreprovisioned;
	}

	public int getCountProvisioned() {
		return this.countProvisioned;
	}

	public int getCountResponses() {
		return this.countResponses;
	}

	public int getCountTotal() {
		return this.countTotal;
	}

	public int getCountUpgrading() {
		return this.countUpgrading;
	}

	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * Replaces, rather than adds to, the counter for the given status; a null status makes the
	 * enum switch throw NullPointerException.
	 */
	public void setCount(DeviceStatus deviceStatus, int count) {

		switch (deviceStatus) {
		case PREPROVISIONED:
			this.countPreprovisioned = count;
			break;
		case PROVISIONED:
			this.countProvisioned = count;
			break;
		case ACTIVE:
			this.countActive = count;
			break;
		case INACTIVE:
			this.countInactive = count;
			break;
		case DISABLED:
			this.countDisabled = count;
			break;
		case DELETED:
			this.countDeleted = count;
			break;
		case UPGRADING:
			this.countUpgrading = count;
			break;
		// Any status without a case leaves every counter unchanged, yet the total below is still
		// recomputed.
		default:
			break;
		}
		// Recomputed from scratch on each call. For example, after setCount(ACTIVE, 3) and
		// setCount(INACTIVE, 2), a call to setCount(DISABLED, 1) gives 3 + 2 + 1 = 6.
		this.countTotal = countPreprovisioned + countProvisioned
				+ countActive + countInactive + countDisabled + countDeleted + countUpgrading;
	}

	/**
	 * Field setters like this one skip the total; countTotal keeps its old value until setCount or
	 * setCountTotal runs.
	 */
	public void setCountActive(int countActive) {
		this.countActive = countActive;
	}

	public void setCountDeleted(int countDeleted) {
		this.countDeleted = countDeleted;
	}

	public void setCountDisabled(int countDisabled) {
		this.countDisabled = countDisabled;
	}

	public void setCountEvents(int countEvents) {
		this.countEvents = countEvents;
	}

	public void setCountInactive(int countInactive) {
		this.countInactive = countInactive;
	}

	public void setCountPreprovisioned(int countPreprovisioned) {
		this.countPreprovisioned = countPreprovisioned;
	}

	public void setCountProvisioned(int countProvisioned) {
		this.countProvisioned = countProvisioned;
	}

	public void setCountResponses(int countResponses) {
		this.countResponses = countResponses;
	}

	/**
	 * A value set here is overwritten the next time setCount runs.
	 */
	public void setCountTotal(int countTotal) {
		this.countTotal = countTotal;
	}

	public void setCountUpgrading(int countUpgrading) {
		this.countUpgrading = countUpgrading;
	}

	@Override
	public String toString() {
		// Company must be non-null here, since its getId is called directly.
		return "AnalysisReport [company=" + company.getId() + ", countPreprovisioned="
				+ countPreprovisioned + ", countProvisioned=" + countProvisioned
				+ ", countActive=" + countActive + ", countInactive=" + countInactive
				+ ", countDisabled=" + countDisabled + ", countDeleted=" + countDeleted
				+ ", countUpgrading=" + countUpgrading + ", countTotal=" + countTotal
				+ ", countResponses=" + countResponses + ", countEvents=" + countEvents
				+ "]";
	}
}
