/*
 * Lists Motorola S-record types with the width of each address field in bytes, for example S1 2,
 * S2 3 and S3 4.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

public enum S19RecordType
{

    S0( "S0", 2 ),

    S1( "S1", 2 ),

    S2( "S2", 3 ),

    S3( "S3", 4 ),

    S5( "S5", 2 ),

    S7( "S7", 4 ),

    S8( "S8", 3 ),

    S9( "S9", 2 ),

    ;

    private String prefix;
    private int addressSize;

    private S19RecordType( String prefix, int addressSize )
    {
        this.prefix = prefix;
        this.addressSize = addressSize;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public int getAddressSize()
    {
        return addressSize;
    }

    /**
     * Tests prefixes in declaration order and returns null for a line with no listed prefix, such
     * as one starting with S4 or S6. A null line throws NullPointerException.
     */
    public static S19RecordType fromLine( String line )
    {
        for ( S19RecordType s19RecordType : values() )
        {
            if ( line.startsWith( s19RecordType.prefix ) )
            {
                return s19RecordType;
            }
        }
        return null;
    }

}
