/*
 * Scanned pipetman as handed to the scan listener. connect asks the stored device handle for a
 * connection and wraps it in a new pipetman command API on each call.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.BLEPipetman;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;
import com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.model.APIImplType;

public class BLEPipetmanImpl extends AbstractBLEPipette implements BLEPipetman {

    private APIImplType apiImplType;

    /**
     * This is kept here because the base class holds its handle privately and connect needs it.
     */
    private BLEDev bleDev;

    public BLEPipetmanImpl(APIImplType apiImplType, BLEDev bleDev, AdvertisingInfo advertisingInfo) {
        super(bleDev, advertisingInfo);
        this.apiImplType = apiImplType;
        this.bleDev = bleDev;
    }

    @Override
    public BLEPipetmanAPI connect() throws DeviceAPIException {
        // Setup failures inside the API constructor reach the caller as DeviceAPIException.
        return new BLEPipetmanAPIImpl(apiImplType, bleDev.connect());
    }

}
