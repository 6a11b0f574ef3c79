/*
 * Pairs each DFU update target with a one-byte code.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.ble;

public enum DFUUpdateMode {
    /**
     * Codes 1, 2 and 4 are distinct single bits.
     */
    SOFT_DEVICE((byte) 0x01),
    BOOTLOADER((byte) 0x02),
    APPLICATION((byte) 0x04);

    private byte code;

    DFUUpdateMode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
