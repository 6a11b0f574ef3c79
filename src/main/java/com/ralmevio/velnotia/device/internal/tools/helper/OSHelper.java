/*
 * Detects Mac or Windows from the lower-cased os.name property, read once at class load; if it is
 * absent, both checks return false.
 */
package com.ralmevio.velnotia.device.internal.tools.helper;

public abstract class OSHelper {

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }
}
