/*
 * Provides typed read and write helpers for pipette data, all built on one abstract sendCommand
 * that subclasses implement. Every read passes through readCommand, which rejects an empty reply,
 * and each typed reader converts only the first value returned. Writes pass through writeCommand
 * and ignore whatever sendCommand returns. Dates move as whole seconds in both directions:
 * readDate multiplies by 1000 and writeDate divides by 1000.
 */
package com.ralmevio.velnotia.device.internal.pipette.impl;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.pipette.PipetteCommonAPI;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.model.OperationType;
import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for pipette APIs.
 */
public abstract class AbstractPipetteCommonAPI implements PipetteCommonAPI
{

    private static final Logger LOGGER = LoggerFactory.getLogger( AbstractPipetteCommonAPI.class );

    public AbstractPipetteCommonAPI()
    {
    }

    protected int readInt( PipetteData data ) throws DeviceAPIException
    {
        LOGGER.info( "reading int for data {} ...", data );
        Object[] values = readCommand( data );
        try
        {
            // Whitespace is trimmed first, so a reply of " 42\r" gives 42. Any failure, including
            // a null first value, becomes a DeviceAPIException.
            int value = Integer.parseInt( values[0].toString().trim() );
            return value;
        }
        catch ( Throwable t )
        {
            throw new DeviceAPIException(
                    String.format( "reading data %s returned a non integer value : response=%s", data, values[0] ) );
        }
    }

    protected Date readDate( PipetteData data ) throws DeviceAPIException
    {
        LOGGER.info( "reading date for data {} ...", data );
        Object[] values = readCommand( data );
        try
        {
            // The reply counts seconds, so 1700000000 becomes 1700000000000 ms. Long.parseLong
            // makes the product a long, so the int 1000 causes no overflow.
            Date date = new Date( 1000 * Long.parseLong( values[0].toString().trim() ) );
            return date;
        }
        catch ( Throwable t )
        {
            throw new DeviceAPIException(
                    String.format( "reading data %s returned a non long value : response=%s", data, values[0] ) );
        }
    }

    protected String readString( PipetteData data, MessageParameter... params ) throws DeviceAPIException
    {
        LOGGER.info( "reading string for data {} and params {} ...", data, params );
        Object[] values = readCommand( data, params );
        // There is no conversion step that can fail here, so any non-null first value is accepted
        // as its trimmed text.
        String value = values[0].toString().trim();
        return value;
    }

    protected byte[] readBytes( PipetteData data, Object... params ) throws DeviceAPIException
    {
        LOGGER.info( "reading bytes for data {} ...", data );
        Object[] values = readCommand( data, params );
        // The reply must already be a byte array. Text is never converted to bytes here.
        if ( !( values[0] instanceof byte[] ) )
        {
            throw new DeviceAPIException( String.format( "reading data %s returned a non bytes value", data ) );
        }
        byte[] bytes = (byte[]) values[0];
        return bytes;
    }

    protected void writeDate( PipetteData data, Date date ) throws DeviceAPIException
    {
        LOGGER.info( "writting date {} for data {} ...", date, data );
        // Integer division drops the milliseconds, so 1700000000999 ms is sent as 1700000000. A
        // later readDate returns the time without its sub-second part.
        writeCommand( data, date.getTime() / 1000 );
    }

    protected Object[] readCommand( PipetteData data, Object... params ) throws DeviceAPIException
    {
        LOGGER.info( "reading command for data {}, params = {} ...", data, params );
        Object[] values = sendCommand( OperationType.READ, data, params );
        LOGGER.info( "read -> {}", (Object) values );
        // This check protects the values[0] access in every typed reader.
        if ( values.length == 0 )
        {
            throw new DeviceAPIException( String.format( "reading data %s returned no values", data ) );
        }
        return values;
    }

    protected void writeCommand( PipetteData data, Object... values ) throws DeviceAPIException
    {
        LOGGER.info( "writting command for data {}, values = {} ...", data, values );
        sendCommand( OperationType.WRITE, data, values );
    }

    /**
     * Sends the operation for the data with the given params and returns the reply values.
     * readCommand uses the length of the returned array, so it needs a non-null array.
     */
    protected abstract Object[] sendCommand( OperationType operation, PipetteData data, Object... params )
            throws DeviceAPIException;

}
