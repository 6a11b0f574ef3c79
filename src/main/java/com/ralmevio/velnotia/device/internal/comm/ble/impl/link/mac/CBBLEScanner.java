/*
 * Drives CoreBluetooth scanning and turns each advertisement into a BLEDev for the caller's
 * listener. The constructor waits for the radio to report powered on. scan installs this object as
 * the scan listener, scans for the given delay on the calling thread, then always stops and clears
 * the listener. While it runs, onScan reads the connectable flag, manufacturer data and service
 * UUIDs from each advertisement dictionary and hands them on. The listener field is the state
 * shared between scan and the callback.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac;

import ca.weblite.objc.Proxy;

import com.ralmevio.eobject.corebluetooth.tools.model.CBAdvertisementDataKeys;
import com.ralmevio.eobject.corebluetooth.tools.model.CBBLEStatus;
import com.ralmevio.eobject.corebluetooth.tools.model.CBScanListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBUUIDWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSArrayWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSDataWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSDictionaryWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.NSNumberWrapper;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDevListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEScanner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CBBLEScanner implements BLEScanner, CBScanListener {

        private static final Logger LOGGER = LoggerFactory.getLogger(CBBLEScanner.class);

        private CBCentralManagerWrapper manager;

        /**
         * Set only while scan is running. Callbacks outside that window find it null and are
         * logged and dropped.
         */
        private BLEDevListener listener;

        // constructor

        public CBBLEScanner(CBCentralManagerWrapper manager) throws DeviceAPIException {
                this.manager = manager;

                CBBLEStatus status = manager.getCBBLEStatus();
                // Up to five retries, one second apart, after the first check. If the radio turns
                // on 2.5 s in, the checks at 0, 1 and 2 s fail, the one at 3 s succeeds, and the
                // next pass breaks out. The longest wait is about 5 s.
                for(int i = 0; i < 5; i++) {
                        if(CBBLEStatus.POWERED_ON != status) {
                                try {
                                        Thread.sleep(1000);
                                } catch (Exception e) {
                                }

                                status = manager.getCBBLEStatus();
                        }
                        else {
                                break;
                        }
                }

                LOGGER.info("status of bluetooth is {}", status);

                // Still not powered on after the last retry, so construction fails.
                if(CBBLEStatus.POWERED_ON != status) {
                        throw new DeviceAPIException(String.format("please check your BLE module : actual status is %s", status));
                }
        }

        // implementation of the Closeable interface

        @Override
        public void close() {
                // Only logs. scan already stops scanning in its own finally block.
                LOGGER.info("closing channel...");
        }

        // implementation of the BLEScanner interface

        @Override
        public void scan(int delay, BLEDevListener listener) throws DeviceAPIException {
                LOGGER.info("scanning pipettes, delay={}ms...", delay);

                // Unlike the constructor, there is no retry here; a radio that is not on fails at
                // once.
                CBBLEStatus status = manager.getCBBLEStatus();
                if (CBBLEStatus.POWERED_ON != status) {
                        throw new DeviceAPIException(String.format("please check your BLE module : actual status is %s", status));
                }
                try {
                        this.listener = listener;
                        // The listener is set before scanning starts, so even the earliest results
                        // reach it.
                        manager.setScanListener(this);
                        manager.startScan();
                        // Blocks the calling thread for delay ms while results arrive through
                        // onScan. A negative delay makes sleep throw, and that error is wrapped
                        // like any other.
                        Thread.sleep(delay);
                } catch (Throwable e) {
                        throw new DeviceAPIException(String.format("scanning pipettes failed due to the error : %s", e.getMessage()));
                } finally {
                        // Runs even when start or sleep fails, so scanning never outlives the call
                        // and later callbacks see a null listener.
                        manager.stopScan();
                        this.listener = null;
                }
        }

        // implementation of the CBScanListener interface

        @Override
        public void onScan(CBPeripheralWrapper peripheral, int rssi, NSDictionaryWrapper advertisementData) {
                try {
                        boolean isConnectable = false;
                        byte[] manufacturerSpecificData = null;
                        Set<byte[]> serviceUUIDs = new HashSet<>();

                        Map<Object, Object> map = advertisementData.getMap();

                        // Keys other than the three handled ones are ignored. A missing key leaves
                        // its default: not connectable, null manufacturer data, empty UUID set.
                        for(Map.Entry<Object, Object> entry : map.entrySet()) {
                                if(entry.getKey().equals(CBAdvertisementDataKeys.IS_CONNECTABLE_KEY.getValue())) {
                                        // Each value is cast to Proxy and wrapped according to the
                                        // type its key implies. A mismatch throws and lands in the
                                        // outer catch.
                                        NSNumberWrapper nsNumber = new NSNumberWrapper((Proxy) entry.getValue());
                                        isConnectable = nsNumber.getBoolean();
                                }
                                else if(entry.getKey().equals(CBAdvertisementDataKeys.MANUFACTURER_DATA_KEY.getValue())) {
                                        NSDataWrapper nsData = new NSDataWrapper((Proxy) entry.getValue());
                                        manufacturerSpecificData = nsData.getBytes();
                                }
                                else if(entry.getKey().equals(CBAdvertisementDataKeys.SERVICE_UUIDs_KEY.getValue())) {
                                        NSArrayWrapper nsArray = new NSArrayWrapper((Proxy) entry.getValue());

                                        for(Object object:nsArray.getList()) {
                                                CBUUIDWrapper cbuuid = new CBUUIDWrapper((Proxy) object);
                                                serviceUUIDs.add(cbuuid.getBytes());
                                        }
                                }
                        }

                        // A new CBBLEDev is built for every advertisement, including repeated ones
                        // from the same peripheral.
                        BLEDev bleDev = new CBBLEDev(manager, peripheral);

                        // notify observers of the caller
                        if(listener != null) {
                                listener.onBLEDevScanned(bleDev, isConnectable, serviceUUIDs, manufacturerSpecificData);
                        }
                        else {
                                LOGGER.warn("bleDevListener not set");
                        }
                } catch (Throwable e) {
                        LOGGER.error("following exception was thrown", e);
                }
        }
}
