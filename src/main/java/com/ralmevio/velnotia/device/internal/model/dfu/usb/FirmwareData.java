/*
 * Pairs a target address with the bytes for it, both fixed once built; the array is stored and
 * handed out as given, and toString prints the address and the bytes in hexadecimal.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

/**
 * A block of firmware bytes and the address where it is written.
 */
public class FirmwareData
{

    private int address;

    private byte[] data;

    public FirmwareData( int address, byte[] data )
    {
        this.address = address;
        this.data = data;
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
        return "FirmwareData [address=" + Integer.toHexString( address ) + ", data=" + ByteHelper.toHexString( data ) + "]";
    }

}
