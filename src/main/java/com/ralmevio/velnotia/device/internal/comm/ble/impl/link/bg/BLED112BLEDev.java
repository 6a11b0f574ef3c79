/*
 * Pairs a scanned LEDevice with the BGAPIManager that found it, so the device can later be
 * connected through that same manager. connect opens a GATT connection with fixed parameters and
 * hands the result to BLED112BLEConn, which fetches the services.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg;

import com.ralmevio.eobject.ble.bgapi.BGAPIManager;
import com.ralmevio.eobject.ble.bgapi.managers.gap.ConnectionParams;
import com.ralmevio.eobject.ble.exception.BLEException;
import com.ralmevio.eobject.ble.remote.LEDevice;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

public class BLED112BLEDev implements BLEDev
{
    private BGAPIManager manager;
    private LEDevice device;

    public BLED112BLEDev(BGAPIManager manager, LEDevice device)
    {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public byte[] getBLEAddress()
    {
        return device.getBdAddr().getByteAddr();
    }

    @Override
    public String getName()
    {
        return device.getName();
    }

    @Override
    public BLEConn connect() throws DeviceAPIException
    {
        try
        {
            // Every connection uses the same fixed parameters; the minimum and maximum interval
            // are equal, so the interval is pinned to a single value.
            ConnectionParams connectionParams = new ConnectionParams();
            connectionParams.setIntervalMin(6);
            connectionParams.setIntervalMax(6);
            connectionParams.setTimeout(400);
            connectionParams.setLatency(0);

            return new BLED112BLEConn(manager.connect(device, connectionParams));
        }
        catch(BLEException e)
        {
            // Only BLEException is converted here; a DeviceAPIException from the BLED112BLEConn
            // constructor passes through as is.
            throw new DeviceAPIException(String.format("opening BLEConn for device %s failed : %s", ByteHelper.toHexString(device.getBdAddr().getByteAddr()), e.getMessage()));
        }
    }
}
