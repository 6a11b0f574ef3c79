/*
 * Pairs each DFU status with an int code, resolvable back through forCode.
 */
package com.ralmevio.velnotia.device.internal.model.dfu.ble;

public enum DFUStatus {
    SUCCESS(0x01),
    INVALID_STATE(0x02),
    NOT_SUPPORTED(0x03),
    DATA_SIZE_EXCEEDS_LIMIT(0x04),
    CRC_ERROR(0x05),
    OPERATION_FAILED(0x06);

    private int code;

    DFUStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() in order, so forCode(5) gives CRC_ERROR, while any code outside 1 to 6
     * returns null.
     */
    public static DFUStatus forCode(int code) {
        for (DFUStatus status : DFUStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
