package com.ralmevio.eobject.core.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000; the end-of-day offset is one less.
	 */
	private static final int ONE_DAY_OFFSET = 86400000;
	private static final int END_DAY_OFFSET = 86399999;
	private static final String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String EN_FORMAT = "MM/dd/yyyy";
	private static final String EN_FORMAT_DT = "MM/dd/yyyy HH:mm";
	private static final String US_FORMAT = "EEE MMM dd HH:mm:ss zzz yyyy";

	/**
	 * SimpleDateFormat is not thread-safe; synchronized getters hand out the shared instance, so
	 * callers using it concurrently still contend on its state.
	 */
	private static final SimpleDateFormat ISO_FORMATTER = new SimpleDateFormat(
			ISO_FORMAT);

	private static final SimpleDateFormat EN_FORMATTER = new SimpleDateFormat(
			EN_FORMAT);

	private static final SimpleDateFormat EN_FORMATTER_DT = new SimpleDateFormat(
			EN_FORMAT_DT);

	private static final SimpleDateFormat US_FORMATTER = new SimpleDateFormat(
			US_FORMAT);

	/**
	 * Returns an EN formatter. EN format is : MM/dd/yyyy
	 * 
	 * @return SimpleDateFormat
	 */
	public synchronized static SimpleDateFormat getEnFormatter() {
		return EN_FORMATTER;
	}

	public synchronized static SimpleDateFormat getEnFormatterDt() {
		return EN_FORMATTER_DT;
	}

	/**
	 * Returns the date passed plus one day minus one millisecond.
	 * 
	 * @param current
	 */
	public synchronized static Date getEndDayDate(final Date current) {
		if (current != null) {
			// Adds one day minus 1 ms, so midnight on a day maps to 23:59:59.999 on that day.
			return new Date(current.getTime() + END_DAY_OFFSET);
		}
		return null;
	}

	public synchronized static Date getFormatDate(
			final SimpleDateFormat sdf) throws ParseException {
		// Formats now and parses it back, dropping any fields the pattern omits; with the EN
		// pattern this yields today at midnight.
		return sdf.parse(sdf.format(new Date()));
	}

	public synchronized static SimpleDateFormat getIsoFormatter() {
		return ISO_FORMATTER;
	}

	/**
	 * Returns the date equivalent to the date passed minus 1 day.
	 * 
	 * @param current
	 */
	public synchronized static Date getPreviousDate(final Date current) {
		if (current != null) {
			// Subtracts a fixed 24 hours, not a calendar day, so across a DST change the result is
			// not midnight.
			return new Date(current.getTime() - ONE_DAY_OFFSET);
		}
		return null;
	}

	/**
	 * Returns an US formatter
	 * 
	 * @return SimpleDateFormat
	 */
	public synchronized static SimpleDateFormat getUsFormatter() {
		return US_FORMATTER;
	}
}
