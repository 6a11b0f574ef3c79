package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.HexRecord;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.HexRecordType;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.MemoryImage;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.S19Record;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.S19RecordType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows you to build a "firmware" from hex or S19 files and add its checksum.
 * The main methods allows you to give either a S19 or HEX file and it build a List of (line address, data to flash) couple
 */
public abstract class FirmwareLoader {

	/* ***********************************************************************
	 * 						Constants
	 *************************************************************************/

	private static final Logger LOGGER = LoggerFactory.getLogger(FirmwareLoader.class);

	/* ***********************************************************************
	 * 						Static methods
	 *************************************************************************/

	/**
	 * Build a memory image from a firmware file.
	 * Get each instruction in file and fill memory with default value (0xFF) then set records of the file to general memory image
	 * @param type the pipetman type (USB or BLE)
	 * @param firmware the HEX or S19 file
	 * @return the List of FirmwareData
	 * @throws DeviceAPIException if firmware type is not supported or reading of the firmware fails
	 */
	public static List<FirmwareData> load(ComponentType type, File firmware) throws DeviceAPIException {
		LOGGER.info("loading firmware from {} ...", firmware);
		List<FirmwareData> firmwareDataset = new ArrayList<FirmwareData>();
		switch (type) {
		case USB:
			firmwareDataset.addAll(loadS19File(firmware));
			break;
		case BLE:
			firmwareDataset.addAll(loadHexFile(firmware));
			break;
		default:
			throw new DeviceAPIException(String.format("type %s is unsupported", type));
		}

		LOGGER.info("building memory image of the firmware with default value 0xFF...");
		// The image covers addresses 0 to 0xFFFFFF, so every record address and every block range
		// read below has to fall inside it.
		MemoryImage image = new MemoryImage(0xffffff);
		// Filling every byte with 0xFF first means that gaps between records are summed as 0xFF in
		// the checksum, not as zero.
		for (int i = 0; i < image.getMemorySize(); i++) {
			image.set(i, new byte[] {(byte) 0xff});
		}
		for (FirmwareData fd : firmwareDataset) {
			image.set(fd.getAddress(), fd.getData());
		}
		
		LOGGER.info("calculating checksum of the firmware...");
		int sum = 0;
		int checksumAddress = type.getChecksumAddress();
		// A checksum address of zero or less means the type has no checksum, and the records are
		// then returned unchanged.
		if(checksumAddress > 0) {
			int offset = type.getOffset();
			LOGGER.info("used checksumAddress is {}, used offset is {}", ByteHelper.toHexString(IntegerHelper.toBytes(checksumAddress, 4)), offset);
			// The block table starts at checksumAddress + offset and holds up to 6 entries of 8
			// bytes each: a 4-byte start address followed by a 4-byte end address. For example,
			// block 2 has its start at checksumAddress + offset + 16 and its end at + 20.
			for (int block = 0; block < 6; block++) {
				int addrStartBlock = checksumAddress + offset + block * 8;
				int addrEndBlock = addrStartBlock + 4;
				LOGGER.info("reading address {} and {} to have start/end of block range {}",
						ByteHelper.toHexString(IntegerHelper.toBytes(addrStartBlock, 4)), ByteHelper.toHexString(IntegerHelper.toBytes(addrEndBlock, 4)), block+1);
				int start = IntegerHelper.fromBytes(image.get(addrStartBlock, 4));
				int end = IntegerHelper.fromBytes(image.get(addrEndBlock, 4));
				LOGGER.info("block range {} is from address {} to address {}", block+1, ByteHelper.toHexString(IntegerHelper.toBytes(start, 4)), ByteHelper.toHexString(IntegerHelper.toBytes(end, 4)));
				// A start of zero ends the table early, so a block can never begin at address 0.
				if (start==0){
					LOGGER.info("end block definition");
					break;
				}
				LOGGER.info("add to checksum the sum of bytes between address {} and address {}", ByteHelper.toHexString(IntegerHelper.toBytes(start, 4)), ByteHelper.toHexString(IntegerHelper.toBytes(end, 4)));
				// The end address is inclusive, and each byte is added unsigned; the int sum wraps
				// on overflow.
				for (int i = start;i <= end;i++){
					sum += (0xff & image.get(i, 1)[0]);
				}
			}
			byte[] checksum = IntegerHelper.toBytes(sum, 4);
			LOGGER.info("setting calculated checksum {} to memory image at address {} ...",
					ByteHelper.toHexString(checksum), ByteHelper.toHexString(IntegerHelper.toBytes(checksumAddress, 4)));
			// The checksum is written after the summing, so if the checksum address lies inside a
			// block, its old 0xFF bytes are the ones counted.
			image.set(checksumAddress, checksum);
		}
		
		LOGGER.info("updating firmware dataset with image memory content...");
		// Record lengths and addresses stay the same; only bytes that the checksum write changed
		// are replaced.
		for (int i = 0; i < firmwareDataset.size(); i++) {
			FirmwareData oldFirmwareData = firmwareDataset.get(i);
			FirmwareData newFirmwareData = new FirmwareData(oldFirmwareData.getAddress(), image.get(oldFirmwareData.getAddress(),oldFirmwareData.getData().length));
			if (!Arrays.equals(oldFirmwareData.getData(), newFirmwareData.getData())) {
				LOGGER.info("replacing {} by {}", oldFirmwareData, newFirmwareData);
				firmwareDataset.set(i, newFirmwareData);
			}
		}

		return firmwareDataset;
	}

	/**
	 * Extract the content of a firmware into S19 format to build the firmware
	 * @param firmware the firmware S19 file
	 * @return the List of FirmwareData
	 * @throws DeviceAPIException if reading the S19 file fails
	 */
	private static List<FirmwareData> loadS19File(File firmware) throws DeviceAPIException {
		try {
			List<S19Record> s19Records = S19Reader.read(firmware);
			List<S19Record> excludedRecords = new ArrayList<S19Record>();
			for (S19Record r : s19Records) {
				// Only S3 data records at addresses up to 0x01FFFF are kept; other record types
				// and higher addresses are dropped.
				if (r.getType() != S19RecordType.S3 || r.getAddress() > 0x01ffff) {
					LOGGER.debug("excluding record {}", new Object[] {r});
					excludedRecords.add(r);
				}
			}
			s19Records.removeAll(excludedRecords);
			List<FirmwareData> firmwareDataset = new ArrayList<FirmwareData>();
			for (S19Record r : s19Records) {
				firmwareDataset.add(new FirmwareData(r.getAddress(), r.getData()));
			}
			return firmwareDataset;
		} catch (Throwable e) {
			throw new DeviceAPIException(String.format("loading S19 file %s failed : %s", firmware, e.getMessage()));
		}
	}

	/**
	 * Extract the content of a firmware into HEX format to build the firmware
	 * @param firmware the firmware HEX file
	 * @return the List of FirmwareData
	 * @throws DeviceAPIException if reading the HEX file fails
	 */
	private static List<FirmwareData> loadHexFile(File firmware) throws DeviceAPIException {
		try {
			List<HexRecord> hexRecords = HexReader.read(firmware);
			List<HexRecord> excludedRecords = new ArrayList<HexRecord>();
			for (HexRecord r : hexRecords) {
				if (!Arrays.asList(HexRecordType.DATA, HexRecordType.EXTENDED_LINEAR_ADDRESS_RECORD).contains(r.getType())) {
					LOGGER.debug("excluding {}", new Object[] {r});
					excludedRecords.add(r);
				}
			}
			hexRecords.removeAll(excludedRecords);
			List<FirmwareData> firmwareDataset = new ArrayList<FirmwareData>();
			int addressBase = 0;
			// The records must stay in file order, since each DATA address is relative to the last
			// extended linear address record before it, or to 0 if none came first. For example, a
			// base record with data 0x0001 followed by DATA at 0x0010 gives 0x10010.
			for (HexRecord r : hexRecords) {
				switch (r.getType()) {
				case DATA:
					int addressAbs = addressBase + r.getAddress();
					firmwareDataset.add(new FirmwareData(addressAbs, r.getData()));
					break;
				case EXTENDED_LINEAR_ADDRESS_RECORD:
					addressBase = IntegerHelper.fromBytes(r.getData()) << 16;
					break;
				default:
					// other record types were excluded above
					break;
				}
			}
			return firmwareDataset;
		} catch (Throwable e) {
			throw new DeviceAPIException(String.format("loading HEX file %s failed : %s", firmware, e.getMessage()));
		}
	}
}
