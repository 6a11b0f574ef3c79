/*
 * Adapts a remote GATT connection from the eobject BGAPI library to the BLEConn interface. The
 * constructor registers the instance as the remote GATT listener and caches the services wrapper.
 * The has-checks, read, write and enableNotification all resolve UUIDs against that cached wrapper
 * before they act on remoteGATT. Value changes arrive through onRemoteCharacteristicChanged, which
 * maps the handle back to a characteristic and forwards its UUID and data to the
 * BLENotificationListener that was last set. Library failures reach callers as DeviceAPIException.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg;

import com.ralmevio.eobject.ble.bgapi.listeners.RemoteGATTListener;
import com.ralmevio.eobject.ble.enums.DescriptorType;
import com.ralmevio.eobject.ble.exception.BLEException;
import com.ralmevio.eobject.ble.gatt.LECharacteristic;
import com.ralmevio.eobject.ble.gatt.LEDescriptor;
import com.ralmevio.eobject.ble.gatt.LEServicesWrapper;
import com.ralmevio.eobject.ble.remote.LERemoteGATT;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.BLENotificationListener;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLED112BLEConn implements BLEConn, RemoteGATTListener
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BLED112BLEConn.class);

    private LERemoteGATT remoteGATT;
    /**
     * Snapshot of the peer's services, taken once in the constructor; nothing in this class
     * refreshes it, so every lookup sees only what was present at connection time.
     */
    private LEServicesWrapper servicesWrapper;
    /**
     * Null until setBLENotificationListener is called; notifications that arrive while it is null
     * are dropped.
     */
    private BLENotificationListener bleNotificationListener;

    public BLED112BLEConn(LERemoteGATT remoteGATT) throws DeviceAPIException
    {
        this.remoteGATT = remoteGATT;
        // Registered before the service fetch, so value-change callbacks are routed to this object
        // from construction on.
        this.remoteGATT.setRemoteGATTListener(this);

        try
        {
            servicesWrapper = remoteGATT.getServicesWrapper();
        }
        catch(BLEException e)
        {
            // Only the message text is kept; the BLEException is not chained as the cause.
            throw new DeviceAPIException(String.format("initializing BLEConn failed : %s", e.getMessage()));
        }
    }

    @Override
    public void close()
    {
        LOGGER.info("disconnecting from {}", remoteGATT.getDevice());
        remoteGATT.disconnect();
    }

    @Override
    public boolean hasService(byte[] serviceUUID)
    {
        return (servicesWrapper.getService(serviceUUID) != null);
    }

    @Override
    public boolean hasCharacteristic(byte[] characteristicUUID, byte[] serviceUUID)
    {
        return (servicesWrapper.getCharacteristic(serviceUUID, characteristicUUID) != null);
    }

    @Override
    public void enableNotification(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException
    {
        try
        {
            final LECharacteristic leCharacteristic = servicesWrapper.getCharacteristic(serviceUUID,
                    characteristicUUID);
            if (leCharacteristic == null)
            {
                throw new DeviceAPIException("characteristic not found");
            }
            // The CCCD is found by its standard UUID among the characteristic's descriptors, and
            // notifications cannot be enabled without it.
            final LEDescriptor cccd = leCharacteristic.getDescriptor(DescriptorType.CLIENT_CHARACTERISTIC_CONFIGURATION.getUuid());
            if (cccd == null)
            {
                throw new DeviceAPIException("no CCCD found");
            }
            // The bytes parsed from the string are written to the descriptor, not to the
            // characteristic value.
            remoteGATT.write(cccd, ByteHelper.fromString("0x0100"));
        }
        catch(final Throwable th)
        {
            // Catching Throwable also wraps the DeviceAPIExceptions thrown above. A missing
            // characteristic therefore surfaces as "enabling notification on characteristic <hex>
            // failed : characteristic not found".
            throw new DeviceAPIException(String.format("enabling notification on characteristic %s failed : %s", ByteHelper.toHexString(characteristicUUID), th.getMessage()));
        }
    }

    @Override
    public void write(byte[] data, byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException
    {
        try
        {
            LECharacteristic leCharacteristic = servicesWrapper.getCharacteristic(serviceUUID, characteristicUUID);;
            if (leCharacteristic == null)
            {
                throw new DeviceAPIException("characteristic not found");
            }
            remoteGATT.write(leCharacteristic, data);
        }
        catch(final Throwable th)
        {
            // As in enableNotification, every failure, the not-found case included, is re-wrapped
            // with the data and the characteristic UUID in hex.
            throw new DeviceAPIException(String.format("writting %s on characteristic %s failed : %s", ByteHelper.toHexString(data), ByteHelper.toHexString(characteristicUUID), th.getMessage()));
        }
    }

    @Override
    public byte[] read(byte[] characteristicUUID, byte[] serviceUUID) throws DeviceAPIException
    {
        try
        {
            LECharacteristic leCharacteristic = servicesWrapper.getCharacteristic(serviceUUID, characteristicUUID);;
            if (leCharacteristic == null)
            {
                throw new DeviceAPIException("characteristic not found");
            }
            return remoteGATT.read(leCharacteristic);

        }
        catch(BLEException e)
        {
            // Only BLEException is caught here, so the "characteristic not found"
            // DeviceAPIException above reaches the caller unwrapped, unlike in write.
            throw new DeviceAPIException(String.format("reading value of characteristic %s failed : %s", ByteHelper.toHexString(characteristicUUID), e.getMessage()));
        }
    }

    @Override
    public void setBLENotificationListener(BLENotificationListener bleNotificationListener)
    {
        this.bleNotificationListener = bleNotificationListener;
    }

    @Override
    public void onRemoteCharacteristicChanged(int handle, byte[] data)
    {
        // A notification carries only the attribute handle, so the cached wrapper maps it back to
        // a characteristic; unknown handles are ignored.
        LECharacteristic leCharacteristic = servicesWrapper.getCharacteristic(handle);
        if (leCharacteristic != null)
        {
            if (bleNotificationListener != null)
            {
                bleNotificationListener.onNotification(leCharacteristic.getUuid(), data);
            }
        }
    }
}
