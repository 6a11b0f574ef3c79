/*
 * Base for scanned BLE devices. It keeps the link-level device handle and the advertising data
 * captured at scan time, and forwards address and name lookups to the handle on every call.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.BLEPipette;
import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;

public abstract class AbstractBLEPipette implements BLEPipette {

    private AdvertisingInfo advertisingInfo;
    private BLEDev bleDev;

    public AbstractBLEPipette(BLEDev bleDev, AdvertisingInfo advertisingInfo) {
        this.bleDev = bleDev;
        this.advertisingInfo = advertisingInfo;
    }

    @Override
    public byte[] getBLEAddress() {
        return bleDev.getBLEAddress();
    }

    @Override
    public String getName() {
        return bleDev.getName();
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo() {
        // This is null when the scan callback failed to parse the advertising bytes.
        return advertisingInfo;
    }

}
