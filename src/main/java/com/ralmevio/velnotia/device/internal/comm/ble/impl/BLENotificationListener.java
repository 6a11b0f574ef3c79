/*
 * Callback receiving notification bytes together with the UUID of the service they came from.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

public interface BLENotificationListener {

    void onNotification(byte[] serviceUUID, byte[] data);

}
