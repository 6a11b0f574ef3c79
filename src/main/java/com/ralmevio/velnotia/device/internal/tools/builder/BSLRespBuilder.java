/*
 * Parses a comma-separated BSL reply of the form status,command,... into a BSLResp. Both status
 * and command must be recognised, or a DeviceAPIException is thrown. An ERR reply must carry its
 * error code in the third field. In an OK reply, every field after the command becomes the data.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.model.PipetmanCommand;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.BSLErrorCode;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.BSLResp;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.BSLRespStatus;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create BSL Responses from string.
 */
public abstract class BSLRespBuilder
{

    private static final Logger LOGGER = LoggerFactory.getLogger( BSLRespBuilder.class );

    public static BSLResp fromString( String resp ) throws DeviceAPIException
    {
        LOGGER.info( "building BSLResp from {}", resp );
        // Fields are not trimmed, and split drops trailing empty fields, so a reply ending in a
        // comma gets no empty data entry.
        String[] values = resp.split( "," );
        if ( values.length < 2 )
        {
            throw new DeviceAPIException( String.format( "impossible to build a valid response from (%s)", resp ) );
        }

        BSLRespStatus status = BSLRespStatus.forValue( values[0] );
        if ( status == null )
        {
            throw new DeviceAPIException( String.format( "status of the response (%s) is invalid", resp ) );
        }

        PipetmanCommand cmd = PipetmanCommand.forValue( values[1] );
        if ( cmd == null )
        {
            throw new DeviceAPIException( String.format( "command of the response (%s) is invalid", resp ) );
        }

        BSLErrorCode errorCode = null;
        if ( BSLRespStatus.ERR.equals( status ) )
        {
            if ( values.length < 3 )
            {
                throw new DeviceAPIException(
                        String.format( "missing the error code in the response (%s)", resp ) );
            }
            // A non-numeric code, including one with a leading space such as " 3", throws
            // NumberFormatException rather than DeviceAPIException. An unknown number leaves
            // errorCode null, and fields after the code are ignored.
            errorCode = BSLErrorCode.forValue( Integer.parseInt( values[2] ) );
        }

        String[] data = null;

        // With exactly two fields, data stays null rather than an empty array.
        if ( BSLRespStatus.OK.equals( status ) && values.length >= 3 )
        {
            data = Arrays.copyOfRange( values, 2, values.length );
        }

        return new BSLResp( status, cmd, errorCode, data );
    }

}
