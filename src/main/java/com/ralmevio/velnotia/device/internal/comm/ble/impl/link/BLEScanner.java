package com.ralmevio.velnotia.device.internal.comm.ble.impl.link;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

/**
 * Interface to BLE connectivity. Aim is to abstract access to the BLE device using one of the API family (TI,
 * Bluegiga,...)
 * <p>
 * 
 */
public interface BLEScanner
{
    public void close();
    /**
     * The BLED112 implementation passes delay on as the scan duration in milliseconds.
     */
    public void scan(int delay, BLEDevListener bleDevListener) throws DeviceAPIException;
}
