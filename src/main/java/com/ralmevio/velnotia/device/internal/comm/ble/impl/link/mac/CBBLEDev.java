/*
 * Represents one peripheral found by the scanner, built from the shared central manager and that
 * peripheral. connect connects through the manager, runs discovery on the peripheral, and only
 * then builds a CBBLEConn around the same manager and peripheral.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac;

import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEDev;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CBBLEDev implements BLEDev {

        private static final Logger LOGGER = LoggerFactory.getLogger(CBBLEDev.class);

        private CBCentralManagerWrapper manager;

        private CBPeripheralWrapper peripheral;

        // constructor

        public CBBLEDev(CBCentralManagerWrapper manager, CBPeripheralWrapper peripheral) {
                this.manager = manager;

                this.peripheral = peripheral;
        }

        // implementation of the BLEDev interface

        @Override
        public byte[] getBLEAddress() {
                // Returns null, after logging, when the identifier can't be read.
                byte[] identifier = null;
                try {
                        identifier = peripheral.getIdentifier();
                } catch (CoreBluetoothException e) {
                        LOGGER.warn("following exception was thrown", e);
                }

                return identifier;
        }

        @Override
        public String getName() {
                return peripheral.getName();
        }

        @Override
        public BLEConn connect() throws DeviceAPIException {
                try {
                        LOGGER.info("connecting to peripheral {} ...", ByteHelper.toHexString(peripheral.getIdentifier()));
                        // Connecting must come before discovery. Discovery comes before CBBLEConn
                        // is built, because that class's lookups read the peripheral's service
                        // list.
                        manager.connectPeripheral(peripheral);
                        LOGGER.info("connected to peripheral {}", ByteHelper.toHexString(peripheral.getIdentifier()));
                        LOGGER.info("discovering services of peripheral {} ...", ByteHelper.toHexString(peripheral.getIdentifier()));
                        peripheral.discover();
                        return new CBBLEConn(manager, peripheral);
                } catch (Throwable e) {
                        // Any failure, even from the identifier lookups in the log lines, becomes
                        // a DeviceAPIException. It carries only the message and not the cause.
                        throw new DeviceAPIException(String.format("opening BLEConn failed : %s", e.getMessage()));
                }
        }
}
