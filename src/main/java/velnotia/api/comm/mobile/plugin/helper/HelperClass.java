package velnotia.api.comm.mobile.plugin.helper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers shared by the plugin's parts: kept callbacks, hexadecimal text, BLE-sized chunks and
 * calendar fields.
 */
public class HelperClass {

    /** payload of one BLE write with the default ATT MTU of 23 */
    private static final int CHUNK_SIZE = 20;

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Sends an OK result and keeps the callback for later results; a null context is skipped.
     */
    public static void keepCallback(CallbackContext callbackContext, String message) {
        // The result is built even when the context is null; it is simply not sent.
        PluginResult r = new PluginResult(PluginResult.Status.OK, message);
        r.setKeepCallback(true);
        if (callbackContext != null) {
            callbackContext.sendPluginResult(r);
        }
    }

    public static void keepCallback(CallbackContext callbackContext, JSONObject message) {
        PluginResult r = new PluginResult(PluginResult.Status.OK, message);
        r.setKeepCallback(true);
        if (callbackContext != null) {
            callbackContext.sendPluginResult(r);
        }
    }

    /**
     * @return upper-case hexadecimal text, two digits a byte, no separator
     */
    public static String bytesToHex(byte[] bytes) {
        // {0x0A, 0xFF} gives "0AFF". An empty array gives "".
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Shifting a negative byte sign-extends: 0xF0 >> 4 is -1, so the mask is needed for
            // the index.
            text[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            text[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(text);
    }

    public static byte[] hexToBytes(String hex) {
        // With an odd length the last digit is ignored. Either case is accepted; a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Cuts data into pieces of at most 20 bytes, one BLE write each.
     */
    public static List<byte[]> chunkBinaryData(byte[] data) {
        List<byte[]> chunks = new ArrayList<>();
        // 45 bytes give pieces of 20, 20 and 5. An empty array gives an empty list.
        for (int i = 0; i < data.length; i += CHUNK_SIZE) {
            chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + CHUNK_SIZE)));
        }
        return chunks;
    }

    /**
     * @return the day of the year (1-366) of a time in milliseconds, -1 when it can't be read
     */
    public static int getDayofYear(long timeInMillis) {
        return calendarField(timeInMillis, Calendar.DAY_OF_YEAR, 0);
    }

    /**
     * @return the month (1-12) of a time in milliseconds, -1 when it can't be read
     */
    public static int getMonthofYear(long timeInMillis) {
        return calendarField(timeInMillis, Calendar.MONTH, 1);
    }

    /**
     * Uses the default time zone, so the same instant can fall on a different day elsewhere.
     */
    private static int calendarField(long timeInMillis, int field, int offset) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            // MONTH counts from 0, hence offset 1 for months; DAY_OF_YEAR already counts from 1.
            return calendar.get(field) + offset;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
