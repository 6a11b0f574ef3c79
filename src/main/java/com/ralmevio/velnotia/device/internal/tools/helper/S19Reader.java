package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.internal.model.dfu.usb.S19Record;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.S19RecordType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The helper for {@link File} in S19 format.
 *
 */
public abstract class S19Reader {

	private static final Logger LOGGER = LoggerFactory.getLogger(S19Reader.class);

	/**
	 * Reads the given S19 firmware file.
	 * @param firmware the {@link File}.
	 * @return the {@link List} of read {@link S19Record}.
	 * @throws IOException on reading error.
	 */
	public static List<S19Record> read(File firmware) throws IOException {
		// Parses each line as one S-record: prefix, count byte, address, data, checksum. The first
		// bad type or checksum aborts the whole read with IOException and returns no partial list.
		LOGGER.info("reading S19 file {}", firmware);
		List<S19Record> records = new ArrayList<S19Record>();

		BufferedReader br = new BufferedReader(new FileReader(firmware));

		try {
			String line;

			while((line = br.readLine()) != null) {
				// get the type of the current record
				S19RecordType type = S19RecordType.fromLine(line);
				// An unknown record prefix is treated as a read error rather than skipped.
				if (type == null) {
					throw new IOException(String.format("type of line %s is invalid", line));
				}

				// get the S19Record representation of the line
				ByteArrayInputStream bais = new ByteArrayInputStream(ByteHelper.fromString(line.substring(type.getPrefix().length())));
				// The count byte covers the address, the data and the checksum, so the data length
				// is the count minus the address size minus 1.
				int size = bais.read();
				byte[] address = new byte[type.getAddressSize()];
				byte[] data = new byte[size - type.getAddressSize() - 1];
				bais.read(address);
				bais.read(data);
				byte checksum = (byte)bais.read();

				// check the checksum
				S19Record record = new S19Record(type, IntegerHelper.fromBytes(address), data);
				check(record, checksum);

				records.add(record);
			}

			return records;
		} finally {
			// The reader is closed on both success and failure.
			br.close();
		}
	}

	/**
	 * Computes the checksum of the given record and check if its correct.
	 * @param record the {@link S19Record}.
	 * @param checksum the checksum.
	 * @throws IOException on error.
	 */
	private static void check(S19Record record, byte checksum) throws IOException {
		// The sum starts with the count byte value (address size + data length + 1) and adds every
		// address and data byte.
		int sum = record.getType().getAddressSize() + record.getData().length + 1;
		for (byte b : IntegerHelper.toBytes(record.getAddress(), record.getType().getAddressSize())) {
			sum += (b & 0x000000FF);
		}
		for (byte b : record.getData()) {
			sum += (b & 0x000000FF);
		}

		// The low byte of the sum plus the checksum must equal 0xFF, so the checksum is the one's
		// complement. For example, a low sum byte of 0x3C requires a checksum of 0xC3.
		if ((sum & 0x000000FF) + (checksum & 0x000000FF) != 0x000000FF) {
			throw new IOException(String.format("the checksum of %s is invalid", record));
		}
	}
}
