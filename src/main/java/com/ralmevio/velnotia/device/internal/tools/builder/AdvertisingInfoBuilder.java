/*
 * Decodes BLE manufacturer data into an AdvertisingInfo. Byte 0 is the status, error and system
 * byte. The next two bytes, reversed, form the protocol version. All remaining bytes are the
 * serial number text. Input shorter than five bytes yields null rather than an exception.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;
import com.ralmevio.velnotia.device.api.model.ble.StatusErrorSystem;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.StatusErrorSystemHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create advertising information.
 */
public abstract class AdvertisingInfoBuilder
{

    private static final Logger LOGGER = LoggerFactory.getLogger( AdvertisingInfoBuilder.class );

    /**
     * Creates an advertising info from bytes (BLE parameter).
     *
     * @param manufacturerData
     *            The bytes containing data.
     * @return The AdvertisingInfo.
     * @throws IOException
     *             A error occurs on advertising info.
     */
    public static AdvertisingInfo fromBytes( byte[] manufacturerData ) throws IOException
    {
        LOGGER.info( "building advertising information from {}", ByteHelper.toHexString( manufacturerData ) );

        // Five bytes cover the status byte, the two version bytes and at least two serial-number
        // bytes.
        if ( manufacturerData.length < 5 )
        {
            LOGGER.warn( "length lower than 5 : no manufacturer data available" );
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( manufacturerData );

        byte[] byteSES = new byte[1];
        bais.read( byteSES );
        StatusErrorSystem statusErrorSystem = StatusErrorSystemHelper.fromByte( byteSES[0] );

        byte[] bytePV = new byte[2];
        bais.read( bytePV );
        int protocolVersion = IntegerHelper.fromBytes( ByteHelper.reverse( bytePV ) );

        // Three bytes have already been read, so available() is the rest of the array. For
        // example, a 10-byte input leaves a 7-byte serial number.
        byte[] byteSN = new byte[bais.available()];
        bais.read( byteSN );
        // Decoded with the platform default charset and then trimmed, so padding spaces or NUL
        // characters at either end are removed.
        String serialNumber = new String( byteSN ).trim();

        return new AdvertisingInfo( statusErrorSystem, protocolVersion, serialNumber );
    }

}
