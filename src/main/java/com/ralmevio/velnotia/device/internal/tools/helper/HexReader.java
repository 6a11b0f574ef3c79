/*
 * Parses an Intel HEX text file into records. read decodes each ':'-prefixed line from hex text
 * into bytes, checks the length byte against the bytes left, splits out the two-byte address, type
 * and data, then calls check to verify the trailing checksum. Reading stops at the EOF record,
 * which is not added to the list, and the file is closed in the finally block.
 */
package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.internal.model.dfu.usb.HexRecord;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.HexRecordType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HexReader {

	/* ***********************************************************************
	 * 						Constants
	 *************************************************************************/
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HexReader.class);

	/* ***********************************************************************
	 * 						Static methods
	 *************************************************************************/

	public static List<HexRecord> read(File firmware) throws IOException {
		LOGGER.info("reading HEX file {}", firmware);
		BufferedReader br = new BufferedReader(new FileReader(firmware));
		try {
			String line;
			boolean eof = false;
			List<HexRecord> records = new ArrayList<HexRecord>();
			// Because eof is tested after readLine, one line after the EOF record may be read, but
			// it is never parsed.
			while ((line = br.readLine()) != null && !eof) {
				if (!line.startsWith(":")) {
					throw new IOException("given hex file is invalid : there is a line which does not start with ':'");
				}
				byte[] bytes = ByteHelper.fromString(line.substring(1));
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				int size = bais.read();
				// After the length byte there must be 2 address bytes, 1 type byte, the data and 1
				// checksum byte, so a size of 0x10 needs exactly 20 more bytes.
				if (size + 4 != bais.available()) {
					throw new IOException(String.format("missing data in line %s", line));
				}
				byte[] address = new byte[2];
				bais.read(address);
				HexRecordType type = HexRecordType.forValue(bais.read());
				if (type == null) {
					throw new IOException(String.format("type of line (%s) not supported in hex file", line));
				}
				if (type == HexRecordType.EOF) {
					eof = true;
					continue;
				}
				byte[] data = new byte[size];
				bais.read(data);
				byte checksum = (byte) bais.read();
				HexRecord record = new HexRecord(type, IntegerHelper.fromBytes(address), data);
				check(record, checksum);
				records.add(record);
			}
			// A file whose records are all valid is still rejected if it has no EOF record.
			if (!eof) {
				throw new IOException("eof type is missing");
			}
			return records;
		} finally {
			br.close();
		}
	}

	private static void check(HexRecord record, byte checksum) throws IOException {
		// Sums every record byte except the checksum. Example: length 0x02, address 0x0010, type
		// 0x00, data 0x01 0x02 gives a sum of 0x15, so the checksum must be 0xEB, because 0xEB +
		// 0x15 = 0x100.
		int sum = record.getType().getValue() + record.getData().length;
		for (byte b : IntegerHelper.toBytes(record.getAddress(), 2)) {
			sum += (b & 0xff);
		}
		for (byte b : record.getData()) {
			sum += (b & 0xff);
		}
		if (((checksum & 0xff) + sum) % 0x100 != 0) {
			throw new IOException(String.format("the checksum of record %s is invalid", record));
		}
	}
}
