/*
 * Builds one firmware programming record: a data-length byte, a four-byte start address, the data
 * bytes, and a trailing checksum byte.
 */
package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FirmwareDataHelper {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(FirmwareDataHelper.class);

    public static byte[] toBytes(FirmwareData firmwareData) {
        LOGGER.info("building data to send for {}", firmwareData);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            //Number of data bytes to be programmed 
            baos.write(firmwareData.getData().length);
            //Start address to program 
            baos.write(IntegerHelper.toBytes(firmwareData.getAddress(),4));
            //Data bytes s[0] ...s[n] 
            baos.write(firmwareData.getData());
            // The checksum is the unsigned sum of every byte written so far, masked to 8 bits and
            // subtracted from 0xFF. A sum of 0x1234 gives 0x34 and a checksum of 0xCB, so all
            // record bytes including the checksum sum to 0xFF modulo 256.
            int sum = 0;
            for (byte current : baos.toByteArray()) {
                sum += current & 0xFF;
            }
            int checksumTemp = sum & 0xFF;
            baos.write(0xFF - checksumTemp);
        } catch (IOException e) {
            //Cannot occur
        }
        return baos.toByteArray();

    }
}
