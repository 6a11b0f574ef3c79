/*
 * Records one pipetting event: its firmware version, user and application ids, date, score, and
 * the force samples taken during it, kept in list order.
 */
package com.ralmevio.velnotia.device.api.model.mfbutton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One pipetting event of an MF button pipette, with its force samples.
 */
public class PipettingEvent {

	private String firmwareVersion;
	private int userID;
	private int applicationID;
	private Date date;
	private int score;
	/**
	 * Starts as an empty list. setForceInfos stores the caller's list without copying it, so later
	 * changes to that list show up here.
	 */
	private List<ForceInfo> forceInfos = new ArrayList<>();

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(int applicationID) {
		this.applicationID = applicationID;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The Date is stored by reference, so changing the passed object afterwards changes this
	 * event's date too.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public List<ForceInfo> getForceInfos() {
		return forceInfos;
	}

	public void setForceInfos(List<ForceInfo> forceInfos) {
		this.forceInfos = forceInfos;
	}

	/**
	 * Prints every force sample through ForceInfo.toString, so the output grows with the number of
	 * samples.
	 */
	@Override
	public String toString() {
		return "PipettingEvent [firmwareVersion=" + firmwareVersion + ", userID=" + userID + ", applicationID="
				+ applicationID + ", date=" + date + ", score=" + score + ", forceInfos=" + forceInfos + "]";
	}
}
