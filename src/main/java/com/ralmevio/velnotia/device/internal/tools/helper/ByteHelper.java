/*
 * Static byte-array utilities: hex encoding and decoding, reversal, splitting into fixed-size
 * chunks, and replacing a single byte value. toHexString output with its "0x" prefix is accepted
 * back by fromString, so the two round-trip for non-empty arrays.
 */
package com.ralmevio.velnotia.device.internal.tools.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ByteHelper {

    private static final String HEXA_FORMAT = "^[A-Fa-f0-9]*$";

    /**
     * Returns the hexadecimal representation of the input byte array.
     */
    public static String toHexString(byte[] bytes) {
        // An empty array gives an empty string without the "0x" prefix.
        String result = "";

        if (bytes.length > 0) {
            result = "0x";

            for (int i = 0 ; i < bytes.length; i++) {
                //byte is unsigned
                int n = (bytes[i] & 0xFF);
                // Values up to 0x0F get a leading zero so each byte takes two lowercase digits.
                // For example, 0x0A gives "0a".
                result += ((n <= 0x0F) ? "0" : "") + Integer.toHexString(n);
            }
            return result;
        } else {
            return result;
        }
    }
    
    public static byte[] reverse(byte[] bytes) {
        byte[] result = new byte[bytes.length];
    
        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[bytes.length - 1 - i];
        }
        
        return result;
    }



    public static byte[] fromString(String hexString) {
        String hex;
        // Only a lowercase "0x" prefix is stripped. "0X" remains and then fails the hex check.
        if (hexString.startsWith("0x")) {
            hex = hexString.substring(2);
        } else {
            hex = hexString;
        }
        if (hex.length() % 2 == 0) {
            if (hex.matches(HEXA_FORMAT)) {
                int len = hex.length();
                byte[] data = new byte[len / 2];
                for (int i = 0; i < len; i += 2) {
                    // Each pair of digits forms one byte, high nibble first. For example, "0x1F"
                    // gives the single byte 0x1F, and "" gives an empty array.
                    data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                            + Character.digit(hex.charAt(i + 1), 16));
                }
                return data;
            } else {
                throw new IllegalArgumentException(hexString + " does not match with format " + HEXA_FORMAT);
            }
        } else {
            throw new IllegalArgumentException("length of " + hexString + " is invalid : an even number of characters is expected");
        }
           


    }

    public static List<byte[]> split(byte[] bytesToSplit, int size) throws IOException {
        List<byte[]> result = new ArrayList<byte[]>();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytesToSplit);
        // The buffer is reused between reads, so each chunk is copied to its actual length. For
        // example, 10 bytes with size 4 give chunks of 4, 4 and 2. A size of 0 makes read return 0
        // and gives an empty list.
        byte[] buff = new byte[size];
        while (true) {
            int read = bais.read(buff);
            if (read > 0) {
                result.add(Arrays.copyOf(buff, read));
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * Every occurrence of byteToFind is replaced by the whole replacement array. An empty
     * replacement deletes those bytes.
     */
    public static byte[] replace(byte[] input, byte byteToFind, byte[] bytesToPutInstead) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            for (byte current : input) {
                if (current == byteToFind) {
                    baos.write(bytesToPutInstead);
                } else {
                    baos.write(current);
                }
            }
        } catch (IOException e) {
        }

        return baos.toByteArray();
    }
}
