/*
 * Per-company tally of responses and events for one year and month, with the quarter and semester
 * derived from the month. Callers set year and month, bump the counters with incResponses and
 * incEvents, and call prePersist to fill in quarter and semester before storing.
 */
package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.Calendar;

public class CompanyCommunicationCounter implements EObjectEntity, Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private Company company;
	private int year;
	private int month;
	private int quarter;
	private int semester;
	private int responses;
	private int events;

	/**
	 * All counters and period fields start at 0; a quarter or semester of 0 means prePersist has
	 * not run or met an unmatched month.
	 */
	public CompanyCommunicationCounter()
	{
		super();

		this.year = 0;
		this.month = 0;
		this.quarter = 0;
		this.semester = 0;
		this.responses = 0;
		this.events = 0;
	}

	/**
	 * @return the company
	 */
	public Company getCompany()
	{
		return this.company;
	}

	/**
	 * @return the events
	 */
	public int getEvents()
	{
		return this.events;
	}

	/**
	 * @return the id
	 */
	@Override
	public String getId()
	{
		return this.id;
	}

	/**
	 * @return the month
	 */
	public int getMonth()
	{
		return this.month;
	}

	/**
	 * @return the quarter
	 */
	public int getQuarter()
	{
		return this.quarter;
	}

	/**
	 * @return the responses
	 */
	public int getResponses()
	{
		return this.responses;
	}

	/**
	 * @return the semester
	 */
	public int getSemester()
	{
		return this.semester;
	}

	/**
	 * @return the year
	 */
	public int getYear()
	{
		return this.year;
	}

	public void incEvents()
	{
		this.events++;
	}

	public void incResponses()
	{
		this.responses++;
	}

	/**
	 * Month follows Calendar numbering, where JANUARY is 0: month 4 (MAY) gives quarter 2,
	 * semester 1, and month 9 (OCTOBER) gives quarter 4, semester 2. A month outside 0 to 11
	 * matches no case and leaves quarter and semester as they were.
	 */
	public void prePersist()
	{
		switch (this.month)
		{
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH:
			this.quarter = 1;
			this.semester = 1;
			break;
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			this.quarter = 2;
			this.semester = 1;
			break;
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
			this.quarter = 3;
			this.semester = 2;
			break;
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER:
			this.quarter = 4;
			this.semester = 2;
			break;
		}
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public void setCompany(Company company)
	{
		this.company = company;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @param month
	 *            the month to set
	 */
	public void setMonth(int month)
	{
		// Takes Calendar month numbers from 0 to 11, which prePersist expects; quarter and
		// semester are not updated until prePersist runs.
		this.month = month;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year)
	{
		this.year = year;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);

		sb.append("CompanyCommunicationCounter [id=").append(this.id).append(", year=").append(this.year).append(", month=").append(this.month)
				.append(", quarter=").append(this.quarter).append(", semester=").append(this.semester).append(", responses=").append(this.responses)
				.append(", events=").append(this.events).append("]");

		return sb.toString();
	}
}
