package com.ralmevio.velnotia.device.internal.comm.ble.impl.link;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;

/**
 * Interface to BLE connectivity. Aim is to abstract access to the BLE device using one of the API family (TI,
 * Bluegiga,...)
 * <p>
 * 
 */
public interface BLEDev
{
    /**
     * Raw bytes of the device Bluetooth address, as exposed by the underlying stack.
     */
    public byte[] getBLEAddress();

    public String getName();

    /**
     * Each call opens a new connection; the caller owns the returned BLEConn and must close it.
     */
    public BLEConn connect() throws DeviceAPIException;
}
