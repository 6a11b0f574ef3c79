/*
 * Maps the first comma-separated field of a BSL reply to OK or ERR. forValue compares
 * case-sensitively and returns null for any other text, including null, and BSLRespBuilder turns
 * that null into an exception.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

public enum BSLRespStatus
{

    OK( "OK" ),

    ERR( "ERR" ),

    ;

    private String value;

    private BSLRespStatus( String value )
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public static BSLRespStatus forValue( String value )
    {
        for ( BSLRespStatus status : values() )
        {
            if ( status.value.equals( value ) )
            {
                return status;
            }
        }
        return null;
    }

}
