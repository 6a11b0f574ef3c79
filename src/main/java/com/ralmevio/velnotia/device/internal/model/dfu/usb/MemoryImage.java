/*
 * Fixed-size byte buffer, zero-filled when created, written with set and read back with get at
 * byte offsets.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.usb;

public class MemoryImage
{

    private byte[] image;

    public MemoryImage( int memorySize )
    {
        this.image = new byte[memorySize];
    }

    public int getMemorySize()
    {
        return this.image.length;
    }

    /**
     * Writes byte by byte, so if address plus bytes.length exceeds getMemorySize, the bytes before
     * the limit are stored before ArrayIndexOutOfBoundsException is thrown.
     */
    public void set( int address, byte[] bytes )
    {
        for ( int i = 0; i < bytes.length; i++ )
        {
            this.image[address + i] = bytes[i];
        }
    }

    public byte[] get( int address, int length )
    {
        final byte[] bytes = new byte[length];
        for ( int i = 0; i < length; i++ )
        {
            bytes[i] = this.image[address + i];
        }
        return bytes;
    }

}
