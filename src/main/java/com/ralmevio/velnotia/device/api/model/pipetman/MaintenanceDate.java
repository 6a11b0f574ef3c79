/*
 * Holds a maintenance date as separate day, Month and year fields. Nothing here checks that they
 * form a valid calendar date, so for example day 31 is accepted with any month.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Date of the last maintenance, as the pipette keeps it.
 */
public class MaintenanceDate {

	private int day;
	private Month month;
	private int year;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public Month getMonth() {
		return month;
	}

	public void setMonth(Month month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public String toString() {
		return "MaintenanceDate [day=" + day + ", month=" + month + ", year=" + year + "]";
	}
}
