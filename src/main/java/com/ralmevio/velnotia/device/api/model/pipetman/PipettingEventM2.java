/*
 * Mutable record of one pipetting event: firmware version, user and application ids, a date, an
 * event text, an error code text and a duration.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

import java.util.Date;

public class PipettingEventM2 {

	private String firmwareVersion;
	private int userID;
	private int applicationID;
	/**
	 * setDate stores the given Date reference and getDate returns that same reference, so changing
	 * the Date object afterwards changes this event too.
	 */
	private Date date;
	private String event;
	/**
	 * The error code is kept as a String and is never parsed or checked by this class.
	 */
	private String codeError;
	/**
	 * An int duration whose unit this class does not fix; it defaults to 0.
	 */
	private int eventDuration;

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

	public int getEventDuration() {
		return eventDuration;
	}

	public void setEventDuration(int eventDuration) {
		this.eventDuration = eventDuration;
	}

	public String getCodeError() {
		return codeError;
	}

	public void setCodeError(String codeError) {
		this.codeError = codeError;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;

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

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		// The output is labelled PipettingEvent, without the M2 suffix, so printed text shows that
		// shorter name.
		return "PipettingEvent [firmwareVersion=" + firmwareVersion + ", userID=" + userID + ", applicationID="
				+ applicationID + ", date=" + date + ", event=" + event + ", codeError=" + codeError
				+ ", eventDuration=" + eventDuration + "]";
	}

}
