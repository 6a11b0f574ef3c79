/*
 * Keeps a parsed record's type, address and data bytes as the constructor received them, without
 * validating any of them. There are no setters, getData returns the stored array itself, and
 * toString shows the address and the data in hexadecimal.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

/**
 * One record of a Motorola S19 firmware file.
 */
public class S19Record
{

    private S19RecordType type;

    private int address;

    private byte[] data;

    public S19Record( S19RecordType type, int address, byte[] data )
    {
        this.type = type;
        this.address = address;
        this.data = data;
    }

    public S19RecordType getType()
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
        return "S19Record [type=" + type + ", address=" + Integer.toHexString( address ) + ", data=" + ByteHelper.toHexString( data ) + "]";
    }

}
