/*
 * Serializable settings for a purge: a type (default NUM), a record count and a date kept as text.
 * getFullDate turns that text into the cutoff instant.
 */
package com.ralmevio.eobject.core.dto;

import com.ralmevio.eobject.core.date.DateFormatUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurgeManager implements Serializable {
  public final static String TYPE_NUM = "NUM"; 
	private static final long serialVersionUID = 9040625730492527723L;
	private final static Logger LOGGER = LoggerFactory.getLogger(PurgeManager.class);
	
	private String purgeType = TYPE_NUM;
	private int purgeRecords = 0;
	private String purgeDate;
	
	public Date getFullDate() throws ParseException {
	  // Parses with a clone of the shared static formatter, so this parse does not touch the
	  // shared instance's state. A null or non-MM/dd/yyyy purgeDate fails in parse.
	  Date result = ((DateFormat) DateFormatUtil.getEnFormatter().clone()).parse(purgeDate);
    // Moving back one day and then forward by one day minus 1 ms yields the last millisecond of
    // the previous day. For example, "MM/dd/yyyy" for day D parses to 00:00:00.000 on D and
    // becomes 23:59:59.999 on D-1.
    result = DateFormatUtil.getPreviousDate(result);
    result = DateFormatUtil.getEndDayDate(result);
    LOGGER.debug("getPurgeDate {}",result);
	  return result;
	}
	 
  public String getPurgeDate() {
    return purgeDate;
  }
  
	public int getPurgeRecords() {
		return purgeRecords;
	}
	public String getPurgeType() {
		return purgeType;
	}

	public void setPurgeDate(final String purgeDate) {
    this.purgeDate = purgeDate;
  }	
	public void setPurgeRecords(final int purgeRecords) {
		this.purgeRecords = purgeRecords;
	}
	public void setPurgeType(final String purgeType) {
		this.purgeType = purgeType;
	}

	
	@Override
  public String toString() {
    // purgeType must be non-null here, because toString is called on it.
    return "PurgeManager [purgeType=" + purgeType.toString() +
          ", purgeRecords="
        + String.valueOf(purgeRecords) + ", purgeDate=" + purgeDate 
        + "]";
  }

}
