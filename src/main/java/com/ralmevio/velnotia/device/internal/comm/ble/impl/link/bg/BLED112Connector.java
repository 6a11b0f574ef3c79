/*
 * Describes a BLED112 dongle found on a serial port and opens a BLE channel on it. open builds
 * SerialParams from the port with a fixed name, timeout and baud rate. It then creates a
 * BLED112BLEScanner, which obtains the BGAPIManager, and wraps that scanner in a BLEChannelImpl
 * tagged as the BGAPI implementation.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg;

import com.ralmevio.eobject.ble.model.SerialParams;
import com.ralmevio.velnotia.device.api.comm.ble.BLEChannel;
import com.ralmevio.velnotia.device.api.comm.ble.BLEConnector;
import com.ralmevio.velnotia.device.api.comm.ble.BLEConnectorType;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.BLEChannelImpl;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLED112Connector implements BLEConnector
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BLED112Connector.class);

    /**
     * Supplies the port for getPort and open, and its description appears in log and error
     * messages.
     */
    private SerialDeviceInfo serialDeviceInfo;

    public BLED112Connector(SerialDeviceInfo serialDeviceInfo)
    {
        this.serialDeviceInfo = serialDeviceInfo;
    }

    @Override
    public BLEConnectorType getType()
    {
        return BLEConnectorType.BLED112_BLUEGIGA;
    }

    @Override
    public String getPort()
    {
        return serialDeviceInfo.getPort();
    }

    @Override
    public BLEChannel open() throws DeviceAPIException
    {
        LOGGER.info("opening BLE channel from {}", serialDeviceInfo);
        try
        {
            SerialParams serialParams = new SerialParams();
            serialParams.setPort(serialDeviceInfo.getPort());
            serialParams.setName("PPMAPIAPP");
            // The timeout and baud rate are the same for every channel and are not taken from
            // serialDeviceInfo.
            serialParams.setTimeout(30000);
            serialParams.setBaudRate(9600);

            LOGGER.info("opening BLE channel from {} with params {}", serialDeviceInfo, serialParams);

            return new BLEChannelImpl(APIImplType.BLE_BG, new BLED112BLEScanner(serialParams));
        }
        catch(Throwable th)
        {
            // Any failure, including a DeviceAPIException from the scanner constructor, is
            // re-wrapped with the serial device description.
            throw new DeviceAPIException(String.format("impossible to open BLE channel from serial %s : %s", serialDeviceInfo, th.getMessage()));
        }
    }
}
