/*
 * Entry point for the CoreBluetooth backend. It obtains the CoreBluetoothManager instance at
 * construction. Each open wraps a new CBBLEScanner over that manager's central manager in a
 * BLEChannelImpl tagged BLE_MAC.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac;

import com.ralmevio.eobject.corebluetooth.tools.CoreBluetoothManager;
import com.ralmevio.velnotia.device.api.comm.ble.BLEChannel;
import com.ralmevio.velnotia.device.api.comm.ble.BLEConnector;
import com.ralmevio.velnotia.device.api.comm.ble.BLEConnectorType;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.BLEChannelImpl;
import com.ralmevio.velnotia.device.internal.model.APIImplType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CBConnector implements BLEConnector {

        private static final Logger LOGGER = LoggerFactory.getLogger(CBConnector.class);

        private CoreBluetoothManager coreBluetoothManager;

        // constructor

        public CBConnector() throws DeviceAPIException {
                try {
                        LOGGER.info("initializing CBConnector...");
                        // Any failure getting the manager instance becomes a DeviceAPIException
                        // carrying only its message.
                        coreBluetoothManager = CoreBluetoothManager.getInstance();
                } catch (Throwable e) {
                        throw new DeviceAPIException(String.format("initializing CBConnector failed : %s", e.getMessage()));
                }
        }

        // implementation of the BLEConnector interface

        @Override
        public BLEConnectorType getType() {
                return BLEConnectorType.NATIVE_MAC;
        }

        @Override
        public String getPort() {
                // A fixed label rather than a device path.
                return "NATIVE_MAC";
        }

        @Override
        public BLEChannel open() throws DeviceAPIException {
                LOGGER.info("opening BLE channel from CoreBluetooth");

                // Each call builds a new scanner. That scanner may block up to about 5 s waiting
                // for the radio and throws if the radio stays off.
                return new BLEChannelImpl(APIImplType.BLE_MAC, new CBBLEScanner(coreBluetoothManager.getCbCentralManagerWrapper()));
        }
}
