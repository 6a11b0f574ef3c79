/*
 * Runs a BLE scan and turns connectable advertisements into pipetman, DFU pipetman and MF button
 * objects, creating at most one of each kind per device address and reporting each to the caller's
 * listener once. scan stores the listener and passes this object to the scanner as its callback,
 * so onBLEDevScanned relies on scan having set the listener first. Advertising data that arrives
 * in several packets is merged per address: the latest non-null manufacturer data replaces the
 * earlier one and service UUIDs accumulate, so a device may only be recognised on a later packet.
 * The caches are not cleared here, so a device already reported stays reported across later scans.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.BLEChannel;
import com.ralmevio.velnotia.device.api.comm.ble.BLEDeviceListener;
import com.ralmevio.velnotia.device.api.comm.ble.BLEMFButton;
import com.ralmevio.velnotia.device.api.comm.ble.BLEPipetman;
import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEPipetman;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.ble.AdvertisingInfo;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDevListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEScanner;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.MFButtonService;
import com.ralmevio.velnotia.device.internal.model.PipetmanService;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUService;
import com.ralmevio.velnotia.device.internal.tools.builder.AdvertisingInfoBuilder;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLEChannelImpl implements BLEChannel, BLEDevListener {

    /**
     * Keys of the per-device map in scannedDevices; the value under this key is a byte array.
     */
    private static final String MANUFACTURER_SPECIFIC_DATA_KEY = "manufacturerSpecificData";
    /**
     * The value under this key is a Set of byte arrays that grows with every packet.
     */
    private static final String SERVICE_UUIDS_KEY = "serviceUUIDs";

    private static final Logger LOGGER = LoggerFactory.getLogger(BLEChannelImpl.class);

    private BLEDeviceListener listener;

    // cache of scanned devices
    private Map<String, Map<String, Object>> scannedDevices = new HashMap<>();
    // cache of detected BLE pipetmans
    private Map<String, BLEPipetman> scannedBLEPipetmans = new HashMap<>();
    // cache of detected BLE mfbuttons
    private Map<String, BLEMFButton> scannedBLEMFButtons = new HashMap<>();
    // cache of detected DFU pipetmans
    private Map<String, DFUBLEPipetman> scannedDFUBLEPipetmans = new HashMap<>();

    /**
     * Passed unchanged to every pipetman and MF button this channel creates.
     */
    private APIImplType apiImplType;
    private BLEScanner bleScanner;

    public BLEChannelImpl(APIImplType apiImplType, BLEScanner bleScanner) {
        this.apiImplType = apiImplType;
        this.bleScanner = bleScanner;
    }

    // --------------------//
    // BLEChannel methods //
    // --------------------//

    @Override
    public void scan(int delay, BLEDeviceListener listener) throws DeviceAPIException {
        // A zero or negative delay is rejected before the stored listener is replaced or the
        // scanner is touched.
        if (delay <= 0) {
            throw new DeviceAPIException("delay must be positive");
        }

        LOGGER.info("scanning pipettes, delay={}ms...", delay);

        // This replaces any earlier listener, so only the most recent scan's listener gets
        // reports.
        this.listener = listener;
        bleScanner.scan(delay, this);
    }

    @Override
    public void close() {
        LOGGER.info("closing...");
        bleScanner.close();
    }

    // ---------------------//
    // BLEDevListener methods //
    // ---------------------//

    @Override
    public void onBLEDevScanned(BLEDev bleDev, boolean isConnectable, Set<byte[]> serviceUUIDs,
            byte[] manufacturerSpecificData) {

        // Non-connectable advertisements are dropped completely and leave no trace in the caches.
        if (isConnectable) {
            // Byte arrays compare by identity in a HashMap, so the address is keyed by its hex
            // text to make repeat packets from one device hit the same entry.
            String deviceId = ByteHelper.toHexString(bleDev.getBLEAddress());

            if (scannedDevices.get(deviceId) == null) {
                scannedDevices.put(deviceId, new HashMap<>());
            }
            // A packet without manufacturer data keeps the value from an earlier packet instead of
            // erasing it.
            if (manufacturerSpecificData != null) {
                scannedDevices.get(deviceId).put(MANUFACTURER_SPECIFIC_DATA_KEY, manufacturerSpecificData);
            }
            if (scannedDevices.get(deviceId).get(SERVICE_UUIDS_KEY) == null) {
                scannedDevices.get(deviceId).put(SERVICE_UUIDS_KEY, new HashSet<>());
            }
            ((Set<byte[]>) scannedDevices.get(deviceId).get(SERVICE_UUIDS_KEY)).addAll(serviceUUIDs);

            byte[] manufacturerData = ((byte[]) scannedDevices.get(deviceId).get(MANUFACTURER_SPECIFIC_DATA_KEY));
            Set<byte[]> uuids = (Set<byte[]>) scannedDevices.get(deviceId).get(SERVICE_UUIDS_KEY);

            // detect BLE pipetman
            if (isUsablePipetman(uuids, manufacturerData) && !scannedBLEPipetmans.keySet().contains(deviceId)) {

                // If parsing fails, only a log entry is written; the pipetman is still created and
                // reported with a null advertisingInfo.
                AdvertisingInfo advertisingInfo = null;
                try {
                    advertisingInfo = AdvertisingInfoBuilder.fromBytes(manufacturerData);
                } catch (IOException e) {
                    LOGGER.error("an exception occurred building advertisingInfo", e);
                }

                BLEPipetman bp = new BLEPipetmanImpl(apiImplType, bleDev, advertisingInfo);
                scannedBLEPipetmans.put(deviceId, bp);
                listener.onScanningPipetman(bp);

            }

            // detect DFU pipetman
            if (isDFUPipetman(uuids) && !scannedDFUBLEPipetmans.keySet().contains(deviceId)) {
                DFUBLEPipetman bdp = new DFUBLEPipetmanImpl(bleDev);
                scannedDFUBLEPipetmans.put(deviceId, bdp);
                listener.onScanningDFU(bdp);
            }

            // detect BLE mfbutton
            if (isUsableMFButton(uuids, manufacturerData) && !scannedBLEMFButtons.keySet().contains(deviceId)) {

                AdvertisingInfo advertisingInfo = null;
                try {
                    advertisingInfo = AdvertisingInfoBuilder.fromBytes(manufacturerData);
                } catch (IOException e) {
                    LOGGER.error("an exception occurred building advertisingInfo", e);
                }

                BLEMFButton bmb = new BLEMFButtonImpl(apiImplType, bleDev, advertisingInfo);
                scannedBLEMFButtons.put(deviceId, bmb);
                listener.onScanningMFButton(bmb);
            }
        }
    }

    /**
     * Returns true when any accumulated UUID matches the pipetman data service by content and
     * manufacturer data is present. The loop does not stop early, but the outcome is the same.
     */
    private boolean isUsablePipetman(Set<byte[]> serviceUUIDs, byte[] manufacturerSpecificData) {
        boolean usable = false;
        boolean hasUuid = false;
        for (byte[] uuid : serviceUUIDs) {
            if (Arrays.equals(PipetmanService.DATA_SERVICE.getUuid(), uuid)) {
                hasUuid = true;
            }
        }
        if (hasUuid && manufacturerSpecificData != null) {
            usable = true;
        }
        return usable;
    }

    /**
     * Returns true when any UUID matches the DFU service by content. Manufacturer data plays no
     * part.
     */
    private boolean isDFUPipetman(Set<byte[]> serviceUUIDs) {
        boolean hasUuid = false;
        for (byte[] uuid : serviceUUIDs) {
            if (Arrays.equals(DFUService.DFU_SERVICE.getUuid(), uuid)) {
                hasUuid = true;
            }
        }
        return hasUuid;
    }

    /**
     * This mirrors isUsablePipetman, using the MF button data-service UUID.
     */
    private boolean isUsableMFButton(Set<byte[]> serviceUUIDs, byte[] manufacturerSpecificData) {
        boolean usable = false;
        boolean hasUuid = false;
        for (byte[] uuid : serviceUUIDs) {
            if (Arrays.equals(MFButtonService.DATA_SERVICE.getUuid(), uuid)) {
                hasUuid = true;
            }
        }
        if (hasUuid && manufacturerSpecificData != null) {
            usable = true;
        }
        return usable;
    }

}
