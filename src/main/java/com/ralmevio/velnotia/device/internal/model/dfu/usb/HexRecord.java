/*
 * Holds a record's type, address and data bytes exactly as passed to the constructor, with no
 * check of their values. No method changes them afterwards, the array is returned as stored rather
 * than copied, and toString prints address and data in hexadecimal.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

/**
 * One record of an Intel HEX firmware file.
 */
public class HexRecord
{

    private HexRecordType type;

    private int address;

    private byte[] data;

    public HexRecord( HexRecordType type, int address, byte[] data )
    {
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public HexRecordType getType()
    {
        return type;
    }

    public int getAddress()
    {
        return address;
    }

    public byte[] getData()
    {
        return data;
    }

    @Override
    public String toString()
    {
        return "HexRecord [type=" + type + ", address=" + Integer.toHexString( address ) + ", data=" + ByteHelper.toHexString( data ) + "]";
    }

}
