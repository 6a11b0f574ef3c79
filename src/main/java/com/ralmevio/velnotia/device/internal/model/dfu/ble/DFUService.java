/*
 * Describes the single DFU service as an identifier plus the characteristics it groups.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.ble;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collection;

public enum DFUService {
    /**
     * Arrays.asList over values() gives all three characteristics in declaration order as a
     * fixed-size list, where add or remove throws UnsupportedOperationException.
     */
    DFU_SERVICE(ByteHelper.fromString("0x000015301212EFDE1523785FEABCD123"), Arrays.asList(DFUCharacteristic.values()));

    private byte[] uuid;
    private Collection<DFUCharacteristic> characteristics;

    DFUService(byte[] uuid, Collection<DFUCharacteristic> characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public Collection<DFUCharacteristic> getCharacteristics() {
        return characteristics;
    }
}
