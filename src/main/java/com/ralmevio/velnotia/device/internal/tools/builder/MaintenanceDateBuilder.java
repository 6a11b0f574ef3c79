/*
 * Converts maintenance dates to and from text made of the day, a Month constant name and the year,
 * separated by single spaces. Both directions share one MessageFormat pattern, so the output of
 * toString can be read back by fromString.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.MaintenanceDate;
import com.ralmevio.velnotia.device.api.model.pipetman.Month;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create maintenance date from string.
 */
public abstract class MaintenanceDateBuilder
{

    private static final Logger LOGGER = LoggerFactory.getLogger( MaintenanceDateBuilder.class );

    private static final MessageFormat FORMAT = new MessageFormat( "{0} {1} {2}" );

    public static MaintenanceDate fromString( String text ) throws DeviceAPIException
    {
        LOGGER.info( "building maintenance date from {}", text );
        try
        {
            // Each placeholder parses as text. {0} runs to the first space, {1} to the next, and
            // {2} takes the rest. A parse failure, a non-numeric day or year, or a month that does
            // not exactly match a constant name all become a DeviceAPIException.
            Object[] values = FORMAT.parse( text );
            MaintenanceDate maintenanceDate = new MaintenanceDate();
            maintenanceDate.setDay( Integer.parseInt( values[0].toString() ) );
            maintenanceDate.setMonth( Month.valueOf( values[1].toString() ) );
            maintenanceDate.setYear( Integer.parseInt( values[2].toString() ) );
            return maintenanceDate;
        }
        catch ( Throwable t )
        {
            throw new DeviceAPIException( String.format( "(%s) is an invalid maintenance date", text ) );
        }
    }

    public static String toString( MaintenanceDate date )
    {
        // Plain numbers, so that MessageFormat writes the year without a grouping separator.
        String dateString = FORMAT.format( new Object[]{ String.valueOf( date.getDay() ), date.getMonth(), String.valueOf( date.getYear() ) } );
        return dateString;
    }

}
