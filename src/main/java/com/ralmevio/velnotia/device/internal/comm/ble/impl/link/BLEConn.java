package com.ralmevio.velnotia.device.internal.comm.ble.impl.link;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.BLENotificationListener;

/**
 * Interface to BLE connectivity. Aim is to abstract access to the BLE device using one of the API
 * family (TI, Bluegiga,...)
 * <p>
 * 
 */
public interface BLEConn
{
    /**
     * Disconnects the link; the BLED112 implementation delegates straight to the remote GATT
     * disconnect.
     */
    public void close();

    public boolean hasService(byte[] serviceUUID);

    /**
     * False when either the service or the characteristic within it is not found.
     */
    public boolean hasCharacteristic(byte[] characteristicUUID, byte[] serviceUUID);


    /**
     * Throws DeviceAPIException when the characteristic or its configuration descriptor is
     * missing.
     */
    public void enableNotification(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException;

    public void write(byte[] data, byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException;

    public byte[] read(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException;

    public void setBLENotificationListener(BLENotificationListener bleNotificationListener);
}
