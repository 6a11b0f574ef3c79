package com.ralmevio.velnotia.device.internal.comm.ble.impl.link;

import java.util.Set;

/**
 * Listener of BLE connectivity. Aim is to abstract access to the BLE device using one of the API family (TI,
 * Bluegiga,...)
 * <p>
 * 
 */
public interface BLEDevListener
{
    /**
     * Service UUIDs arrive as byte arrays, so the set compares them by identity and may hold equal
     * UUIDs twice; mfsd is null when no manufacturer data was advertised.
     */
    public void onBLEDevScanned(BLEDev bleDev, boolean connnectable, Set<byte[]> serviceUUIDs, byte[] mfsd);
}
