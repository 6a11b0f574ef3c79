/*
 * Scanned MF button as handed to the scan listener. connect asks the stored device handle for a
 * connection and wraps it in a new MF button command API on every call.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.BLEMFButton;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;
import com.ralmevio.velnotia.device.api.pipette.mfbutton.MFButtonAPI;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.model.APIImplType;

public class BLEMFButtonImpl extends AbstractBLEPipette implements BLEMFButton {

    private APIImplType apiImplType;

    /**
     * This is kept separately because the base class's handle is private and connect needs it.
     */
    private BLEDev bleDev;

    public BLEMFButtonImpl(APIImplType apiImplType, BLEDev bleDev, AdvertisingInfo advertisingInfo) {
        super(bleDev, advertisingInfo);
        this.apiImplType = apiImplType;
        this.bleDev = bleDev;
    }

    @Override
    public MFButtonAPI connect() throws DeviceAPIException {
        // A failure while building the API surfaces as DeviceAPIException from the API
        // constructor.
        return new BLEMFButtonAPIImpl(apiImplType, bleDev.connect());
    }

}
