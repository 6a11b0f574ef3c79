/*
 * Formats and parses timestamps in UTC and validates values written to pipette data fields. The
 * two static formatters only hold patterns: each call builds a new SimpleDateFormat from one of
 * them set to UTC, and checkDataValue reuses parseDate to check service dates.
 */
package com.ralmevio.velnotia.api.helpers;

import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DataHelper {

    private static String TAG = "DataHelper";

    /**
     * The trailing Z is a quoted literal matched as text; times count as UTC only because the
     * formatters use the UTC zone.
     */
    public final static String UTC_DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(UTC_DATEFORMAT);
    /**
     * An unquoted Z reads a numeric offset such as +0100, so the offset in the text decides the
     * instant.
     */
    private final static SimpleDateFormat DATE_EOBJECT_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    /**
     * Every access returns a new instance set to UTC, so all formatting and parsing uses UTC and
     * no instance is shared between threads.
     */
    private static SimpleDateFormat getDateFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMATTER.toPattern());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    private static SimpleDateFormat getDateEobjectFormatter() {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_EOBJECT_FORMATTER.toPattern());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    public static String getCurrentDate() {
        return getDateFormatter().format( new Date());
    }

    public static String formatDate(Date date) throws ParseException {
        return getDateFormatter().format( date);
    }

    /**
     * SimpleDateFormat.parse(String) needs only the start of the text to match, so trailing
     * characters are ignored.
     */
    public static Date parseDate(String date) throws ParseException {
        return getDateFormatter().parse( date);
    }

    public static Date parseEobjectDate(String date) throws ParseException {
        return getDateEobjectFormatter().parse( date);
    }

    /**
     * Null or empty values fail for every field. LAST_SERVICE_DATE must parse with the UTC
     * pattern, SERIAL_NUMBER may hold at most 8 characters (8 passes, 9 fails), and any other
     * field throws; each failure is an unchecked RuntimeException.
     */
    public static void checkDataValue(PipetteData data, String value) {
        if ((value==null) || value.isEmpty()) {
            throw new RuntimeException( "Data value "+value+ " is empty");
        }
        switch(data){
            case LAST_SERVICE_DATE:
                // check if this set data is a valid date
                try{
                    DataHelper.parseDate( value);
                } catch (ParseException e) {
                    throw new RuntimeException( "Data value "+value+ " does not match with expected format");
                }
                break;
            case SERIAL_NUMBER:
                // check if this set data is a valid serial number
                if (value.length()>8) {
                    throw new RuntimeException( "Data value "+value+ " does not match with expected format");
                }
                break;
            default:
                throw new RuntimeException( "Data format not supported");
        }
    }

}
