/*
 * Maps each DFU operation to its one-byte code; no reverse lookup from byte to constant exists
 * here.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.ble;

public enum DFUOperationCode {
    START_DFU((byte) 0x01),
    INIT_DFU_PARAMS((byte) 0x02),
    RECEIVE_FIRMWARE_IMAGE((byte) 0x03),
    VALIDATE((byte) 0x04),
    ACTIVATE_AND_RESET((byte) 0x05),
    RESET((byte) 0x06),
    PACKET_REPORT_RECEIVED_IMAGE_SIZE((byte) 0x07),
    PACKET_RECEIPT_NOTIF_REQ((byte) 0x08),
    /**
     * These two codes sit apart from the request codes 0x01 to 0x08.
     */
    RESPONSE_CODE((byte) 0x10),
    PACKET_RECEIPT_NOTIF((byte) 0x11);

    private byte code;

    DFUOperationCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
