package com.ralmevio.velnotia.device.internal.tools.helper;

public abstract class IntegerHelper {

    /**
     * Reads an unsigned big-endian integer of 1 to 4 bytes.
     */
    public static int fromBytes(byte[] bytes) {
        int result = 0;
        for (byte b : bytes) {
            // The mask stops sign extension. {0x01, 0x02} gives 258. Four bytes with the top bit
            // set give a negative int.
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * Writes the low size bytes of value, big-endian.
     */
    public static byte[] toBytes(int value, int size) {
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            // Lowest byte goes last. toBytes(258, 2) gives {0x01, 0x02}; toBytes(258, 1) gives
            // {0x02}.
            result[size - 1 - i] = (byte) (value >>> (8 * i));
        }
        return result;
    }
}
