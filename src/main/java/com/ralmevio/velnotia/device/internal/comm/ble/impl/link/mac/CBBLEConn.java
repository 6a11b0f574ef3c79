/*
 * Adapts a CoreBluetooth peripheral wrapper to BLEConn. It finds services, characteristics and
 * descriptors, enables notifications, and runs blocking reads and writes. The constructor
 * registers this object as the peripheral's GATT listener, so callbacks fill two shared
 * collections keyed by hex UUID: the last value per characteristic and the set of acknowledged
 * writes. read and write first clear their characteristic's entry, then send the request. They
 * then poll that collection every 100 ms for up to 40 tries, about 4 seconds, until a callback
 * fills it. Lookups walk the peripheral's service list, and CBBLEDev.connect calls discover before
 * it constructs this object.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac;

import com.ralmevio.eobject.ble.enums.DescriptorType;
import com.ralmevio.eobject.corebluetooth.tools.exception.CoreBluetoothException;
import com.ralmevio.eobject.corebluetooth.tools.model.CBRemoteGATTListener;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCentralManagerWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBCharacteristicWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBDescriptorWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBPeripheralWrapper;
import com.ralmevio.eobject.corebluetooth.tools.wrapper.CBServiceWrapper;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.BLENotificationListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CBBLEConn implements BLEConn, CBRemoteGATTListener {

        private static final Logger LOGGER = LoggerFactory.getLogger(CBBLEConn.class);

        /**
         * Used only by close, to cancel the connection.
         */
        private CBCentralManagerWrapper manager;

        /**
         * Target of every GATT request and lookup.
         */
        private CBPeripheralWrapper peripheral;

        /**
         * Null until set. Incoming values are still cached while it is null, so read keeps working
         * without a listener.
         */
        private BLENotificationListener bleNotificationListener;

        // last values received per characteristic, keyed by hex UUID
        private Map<String, byte[]> characteristicValues = new HashMap<>();

        // characteristics whose write was acknowledged, keyed by hex UUID
        private Set<String> writtenCharacteristics = new HashSet<>();

        // constructor

        public CBBLEConn(CBCentralManagerWrapper manager, CBPeripheralWrapper peripheral) throws DeviceAPIException {
                this.manager = manager;

                this.peripheral = peripheral;

                // This registration routes value and write callbacks into the two collections.
                // Without it, every read and write would wait out its full timeout and fail.
                peripheral.setRemoteGATTListener(this);
        }

        // implementation of the Closeable interface

        @Override
        public void close() {
                // Any failure while disconnecting is swallowed, including a failing identifier
                // lookup for the log line, so close never throws.
                try {
                        LOGGER.info("disconnecting from {}", ByteHelper.toHexString(peripheral.getIdentifier()));
                        manager.cancelPeripheralConnection(peripheral);
                } catch (Throwable e) {
                        // do nothing here
                }
        }

        // implementation of the BLEConn interface

        @Override
        public boolean hasService(byte[] serviceUUID) {
                // A lookup error is logged and reported as not found. False therefore means either
                // the service is absent or the lookup failed.
                boolean found = false;
                try {
                        CBServiceWrapper service = getService(serviceUUID);
                        if (service != null) {
                                found = true;
                        }
                } catch (CoreBluetoothException e) {
                        LOGGER.warn("following exception was thrown", e);
                }

                return found;
        }

        @Override
        public boolean hasCharacteristic(byte[] characteristicUUID, byte[] serviceUUID) {
                // Also false when the service itself is missing, because getCharacteristic returns
                // null in that case.
                boolean found = false;
                try {
                        CBCharacteristicWrapper characteristic = getCharacteristic(characteristicUUID, serviceUUID);
                        if (characteristic != null) {
                                found = true;
                        }
                } catch (CoreBluetoothException e) {
                        LOGGER.warn("following exception was thrown", e);
                }

                return found;
        }

        @Override
        public void enableNotification(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException {
                try {
                        CBCharacteristicWrapper characteristic = getCharacteristic(characteristicUUID, serviceUUID);
                        if (characteristic != null) {
                                // The characteristic must carry a client characteristic
                                // configuration descriptor. Without one, notification is never
                                // switched on and the call fails.
                                CBDescriptorWrapper cccd = getDescriptor(DescriptorType.CLIENT_CHARACTERISTIC_CONFIGURATION.getUuid(), characteristic);
                                if (cccd != null) {
                                        peripheral.setNotifyValue(true, characteristic);
                                }
                                else {
                                        throw new DeviceAPIException("no CCCD found");
                                }
                        }
                        else {
                                throw new DeviceAPIException("characteristic not found on remote gatt");
                        }
                } catch (Throwable e) {
                        // This catch also wraps the method's own "not found" and "no CCCD"
                        // exceptions. Callers see one message format with the inner message
                        // appended, and the original cause is not attached.
                        throw new DeviceAPIException(String.format("enabling notification on characteristic %s failed : %s", ByteHelper.toHexString(characteristicUUID), e.getMessage()));
                }
        }

        @Override
        public void write(byte[] data, byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException {
                try {
                        // The acknowledgment flag is cleared before the request, so a flag left by
                        // an earlier write can't end this wait early. It is cleared even if the
                        // lookup below then fails.
                        writtenCharacteristics.remove(ByteHelper.toHexString(characteristicUUID));

                        CBCharacteristicWrapper characteristic = getCharacteristic(characteristicUUID, serviceUUID);
                        if (characteristic != null) {
                                peripheral.writeValueForCharacteristic(data, characteristic);
                                // Blocks until onRemoteCharacteristicWrite adds this UUID, or
                                // about 4 seconds pass without that.
                                waitForCharacteristicWrite(characteristicUUID);
                        }
                        else {
                                throw new DeviceAPIException("characteristic not found on remote gatt");
                        }
                } catch (Throwable e) {
                        throw new DeviceAPIException(String.format("writting %s on characteristic %s failed : %s", ByteHelper.toHexString(data), ByteHelper.toHexString(characteristicUUID), e.getMessage()));
                }
        }

        @Override
        public byte[] read(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException {
                try {
                        CBCharacteristicWrapper characteristic = getCharacteristic(characteristicUUID, serviceUUID);
                        if (characteristic != null) {
                                // Dropping the cached value first means the wait returns only a
                                // value that onRemoteCharacteristicChanged stores after this
                                // point. A stale value from an earlier read or notification is
                                // never returned.
                                characteristicValues.remove(ByteHelper.toHexString(characteristicUUID));
                                peripheral.readCharacteristic(characteristic);
                                return waitForCharacteristicValue(characteristicUUID);
                        }
                        else {
                                throw new DeviceAPIException("characteristic not found on remote gatt");
                        }
                } catch (Throwable e) {
                        throw new DeviceAPIException(String.format("reading value of characteristic %s failed : %s", ByteHelper.toHexString(characteristicUUID), e.getMessage()));
                }
        }

        @Override
        public void setBLENotificationListener(BLENotificationListener bleNotificationListener) {
                this.bleNotificationListener = bleNotificationListener;
        }

        // implementation of the CBRemoteGATTListener inteface

        @Override
        public void onRemoteCharacteristicChanged(byte[] characteristicUUID, byte[] data) {
                // Every incoming value is cached before it is forwarded, which is how read's
                // polling sees its result. The entry stays until the next read of the same UUID
                // removes it.
                characteristicValues.put(ByteHelper.toHexString(characteristicUUID), data);

                if (bleNotificationListener != null) {
                        bleNotificationListener.onNotification(characteristicUUID, data);
                }
        }

        @Override
        public void onRemoteCharacteristicWrite(byte[] characteristicUUID) {
                // Being a set, repeated acknowledgments for one UUID collapse into one entry. The
                // entry stays until the next write to that UUID clears it.
                writtenCharacteristics.add(ByteHelper.toHexString(characteristicUUID));
        }

        // private methods

        private CBServiceWrapper getService(byte[] serviceUUID) throws CoreBluetoothException {
                CBServiceWrapper service = null;

                // Linear scan comparing raw UUID bytes with Arrays.equals, so the caller's byte
                // layout must match the wrapper's exactly. The first match wins, and the result is
                // null when none matches.
                for (CBServiceWrapper serviceWrapper : peripheral.getServices()) {
                        if (Arrays.equals(serviceWrapper.getUuid(), serviceUUID)) {
                                service = serviceWrapper;
                                break;
                        }
                }

                return service;
        }

        private CBCharacteristicWrapper getCharacteristic(byte[] characteristicUUID, byte[] serviceUUID) throws CoreBluetoothException {
                CBCharacteristicWrapper characteristic = null;

                // Characteristics are searched only inside the given service. The same
                // characteristic UUID under another service is not found.
                CBServiceWrapper service = getService(serviceUUID);
                if (service != null) {
                        for (CBCharacteristicWrapper characteristicWrapper : service.getCharacteristics()) {
                                if (Arrays.equals(characteristicWrapper.getUuid(), characteristicUUID)) {
                                        characteristic = characteristicWrapper;
                                        break;
                                }
                        }
                }

                return characteristic;
        }

        private CBDescriptorWrapper getDescriptor(byte[] descriptorUUID, CBCharacteristicWrapper characteristic) throws CoreBluetoothException {
                CBDescriptorWrapper descriptor = null;

                // Same first-match byte comparison as the service lookup, restricted to this
                // characteristic's descriptors.
                for (CBDescriptorWrapper descriptorWrapper:characteristic.getDescriptors()) {
                        if (Arrays.equals(descriptorWrapper.getUuid(), descriptorUUID)) {
                                descriptor = descriptorWrapper;
                                break;
                        }
                }

                return descriptor;
        }

        private byte[] waitForCharacteristicValue(byte[] characteristicUUID) throws DeviceAPIException {
                // 40 tries of 100 ms give a timeout of about 4 s. The sleep comes before each
                // check, so even an immediate response costs at least 100 ms.
                int maxTries = 40;

                while(maxTries > 0) {
                        try {
                                // An interrupt ends only the current sleep, and polling goes on
                                // with the remaining tries.
                                Thread.sleep(100);
                        } catch (Exception e) {
                        }

                        if (characteristicValues.get(ByteHelper.toHexString(characteristicUUID)) != null) {
                                return characteristicValues.get(ByteHelper.toHexString(characteristicUUID));
                        }

                        maxTries--;
                }

                // Reached after the 40th check still finds no value for this UUID.
                throw new DeviceAPIException(String.format("no response received for value of characteristic %s", ByteHelper.toHexString(characteristicUUID)));
        }

        private void waitForCharacteristicWrite(byte[] characteristicUUID) throws DeviceAPIException {
                // Same budget as the value wait: 40 checks, each after a 100 ms sleep.
                int maxTries = 40;

                while(maxTries > 0) {
                        try {
                                Thread.sleep(100);
                        } catch (Exception e) {
                        }

                        if (writtenCharacteristics.contains(ByteHelper.toHexString(characteristicUUID))) {
                                return;
                        }

                        maxTries--;
                }

                // Reached when no acknowledgment for this UUID arrived within the 40 checks.
                throw new DeviceAPIException(String.format("no response received for write of characteristic %s", ByteHelper.toHexString(characteristicUUID)));
        }
}
