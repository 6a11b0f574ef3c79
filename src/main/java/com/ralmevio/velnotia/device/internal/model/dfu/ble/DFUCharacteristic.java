/*
 * Holds the three DFU characteristic identifiers, each built once from a string constant by
 * ByteHelper.fromString when the enum loads.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.ble;

import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

public enum DFUCharacteristic {
    DFU_CONTROL_POINT(ByteHelper.fromString("0x000015311212EFDE1523785FEABCD123")),
    DFU_PACKET(ByteHelper.fromString("0x000015321212EFDE1523785FEABCD123")),
    DFU_VERSION(ByteHelper.fromString("0x000015341212EFDE1523785FEABCD123"));

    private byte[] uuid;

    DFUCharacteristic(byte[] uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getUuid() {
        return uuid;
    }
}
