/*
 * Drives BLE discovery on a BGAPI dongle reached over a serial port and turns each scan report
 * into a BLEDev for a BLEDevListener. The constructor obtains the BGAPIManager through getInstance
 * with the serial parameters. scan stores the listener and starts an active LE scan with this
 * object as the callback. onScan then takes connectability, manufacturer data and advertised
 * service UUIDs from each report. The manager is passed to every BLED112BLEDev created, so
 * connections go through the same dongle that scanned.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg;

import com.ralmevio.eobject.ble.bgapi.BGAPIManager;
import com.ralmevio.eobject.ble.bgapi.listeners.LEScanListener;
import com.ralmevio.eobject.ble.bgapi.managers.gap.GAPDiscoverMode;
import com.ralmevio.eobject.ble.bgapi.managers.gap.ScanActivity;
import com.ralmevio.eobject.ble.bgapi.managers.gap.ScanParams;
import com.ralmevio.eobject.ble.enums.AdvertisingDataType;
import com.ralmevio.eobject.ble.enums.PacketType;
import com.ralmevio.eobject.ble.model.SerialParams;
import com.ralmevio.eobject.ble.remote.LEDevice;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDevListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEScanner;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLED112BLEScanner implements BLEScanner, LEScanListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BLED112BLEScanner.class);

    private BGAPIManager manager;

    /**
     * Set by scan and read by onScan. Each scan call replaces it, and reports that arrive before
     * the first scan only log a warning.
     */
    private BLEDevListener listener;

    public BLED112BLEScanner(SerialParams serialParams) throws DeviceAPIException
    {
        try
        {
            manager = BGAPIManager.getInstance(serialParams);
        }
        catch(Throwable th)
        {
            throw new DeviceAPIException(String.format("opening BG manager failed : %s", th.getMessage()));
        }
    }

    public void close()
    {
        LOGGER.info("closing channel...");
        try
        {
            // Any failure while closing is ignored, so close never throws.
            manager.close();
        }
        catch(Throwable th)
        {
            // swallow
        }
    }

    public void scan(int delayInMs, BLEDevListener listener) throws DeviceAPIException
    {
        LOGGER.info("scanning pipettes, delay={}ms...", delayInMs);
        try
        {
            // Stored before scanLE is called, so reports delivered during the scan find the
            // listener.
            this.listener = listener;
            final ScanParams params = new ScanParams();
            params.setScanInterval(200);
            params.setScanWindow(200);
            params.setScanActivity(ScanActivity.ACTIVE);
            // delayInMs is handed unchanged to scanLE, and this object receives the reports
            // through onScan.
            manager.scanLE(params, GAPDiscoverMode.GAP_DISCOVER_OBSERVATION, this, delayInMs);
        }
        catch(final Throwable th)
        {
            throw new DeviceAPIException(String.format("scanning pipettes failed due to the error : %s", th.getMessage()));
        }
    }

    @Override
    public void onScan(LEDevice device, int rssi, int state, PacketType packetType, Map<AdvertisingDataType, byte[]> adTypes)
    {
        boolean connnectable = device.isConnectable();

        // Null when the report has no manufacturer-specific data entry.
        byte[] mfsd = adTypes.get(AdvertisingDataType.MANUFACTURER_SPECIFIC_DATA);

        // Byte arrays use identity equality, so this HashSet does not merge UUIDs with equal
        // contents, and a membership test needs a content comparison.
        Set<byte[]> serviceUUIDs = new HashSet<byte[]>();
        try
        {
            for (Entry<AdvertisingDataType, byte[]> entry : adTypes.entrySet())
            {
                // Each service-list AD type, complete or incomplete, is reversed as a whole and
                // then split with a chunk size that matches its UUID width: 2, 4 or 16 bytes. All
                // other AD types are ignored.
                switch(entry.getKey())
                {
                    case COMPLETE_LIST_16BIT_SERVICE_IDS:
                    case INCOMPLETE_LIST_16BIT_SERVICE_IDS:
                        serviceUUIDs.addAll(ByteHelper.split(ByteHelper.reverse(entry.getValue()), 2));
                        break;
                    case COMPLETE_LIST_32BIT_SERVICE_IDS:
                    case INCOMPLETE_LIST_32BIT_SERVICE_IDS:
                        serviceUUIDs.addAll(ByteHelper.split(ByteHelper.reverse(entry.getValue()), 4));
                        break;
                    case COMPLETE_LIST_128BIT_SERVICE_IDS:
                    case INCOMPLETE_LIST_128BIT_SERVICE_IDS:
                        serviceUUIDs.addAll(ByteHelper.split(ByteHelper.reverse(entry.getValue()), 16));
                        break;
                    default:
                        break;
                }
            }
        }
        catch(IOException e)
        {
            // never occurs
        }

        // A new wrapper is built for every report, even for a device seen before, and each one
        // shares this scanner's manager.
        BLEDev bleDev = new BLED112BLEDev(manager, device);
        if (listener != null)
        {
            listener.onBLEDevScanned(bleDev, connnectable, serviceUUIDs, mfsd);
        }
        else
        {
            LOGGER.warn("bleDevListener not set");
        }
    }
}
