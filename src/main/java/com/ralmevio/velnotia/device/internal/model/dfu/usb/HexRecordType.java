/*
 * Lists the Intel HEX record types by their numeric type field, 0x00 through 0x05.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

public enum HexRecordType
{

    DATA( 0x00 ),

    EOF( 0x01 ),

    EXTENDED_SEGMENT_ADDRESS_RECORD( 0x02 ),

    START_SEGMENT_ADDRESS_RECORD( 0x03 ),

    EXTENDED_LINEAR_ADDRESS_RECORD( 0x04 ),

    START_LINEAR_ADDRESS_RECORD( 0x05 ),

    ;

    private int value;

    private HexRecordType( int value )
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Returns null for any value outside 0x00 to 0x05, so a caller must check the result before
     * using it.
     */
    public static HexRecordType forValue( int value )
    {
        for ( HexRecordType recordType : values() )
        {
            if ( recordType.value == value )
            {
                return recordType;
            }
        }
        return null;
    }

}
