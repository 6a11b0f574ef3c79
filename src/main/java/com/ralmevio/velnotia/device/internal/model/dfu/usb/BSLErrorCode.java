/*
 * Maps the numeric error codes of a BSL error reply to constants. Any code with no constant, such
 * as 0x00 or 0x06, maps to null.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

public enum BSLErrorCode
{

    /** Erreur d'execution. */
    ERROR_ON_RUN( 0x01 ),

    /** Commande BSL inconnue. */
    COMMAND_NOT_RECOGNIZED( 0x02 ),

    /** Parametres incorrect. */
    BAD_PARAMETER( 0x03 ),

    NOT_ALLOWED( 0x04 ),

    BUSY( 0x05 ),

    ;

    private int value;

    private BSLErrorCode( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Linear search over values(). BSLRespBuilder passes the third field of an ERR reply here, so
     * an unknown code yields a null errorCode rather than an exception.
     */
    public static BSLErrorCode forValue( int value )
    {
        for ( BSLErrorCode errorCode : values() )
        {
            if ( errorCode.value == value )
            {
                return errorCode;
            }
        }
        return null;
    }

}
