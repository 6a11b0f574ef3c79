/*
 * Runs a firmware update over BLE against a device's DFU service, using a control point
 * characteristic for commands and responses and a packet characteristic for bulk data. The
 * constructor checks that the services and characteristics exist, then turns on control point
 * notifications. After that, onNotification files every incoming notification, by characteristic,
 * into the shared notifications map. downloadFirmware walks a fixed command sequence. After each
 * step that expects an answer, it polls that map through waitForResponseCode or
 * waitForPacketReceiptNotification. The map is cleared between steps so that answers left over
 * from an earlier step are not matched again.
 */
package com.ralmevio.velnotia.device.internal.comm.ble.impl;

import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEGatt;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.BLEConn;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUCharacteristic;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUOperationCode;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUService;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUStatus;
import com.ralmevio.velnotia.device.internal.model.dfu.ble.DFUUpdateMode;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.CRCHelper;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareLoader;
import com.ralmevio.velnotia.device.internal.tools.helper.IntegerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DFUBLEGattImpl implements DFUBLEGatt, BLENotificationListener{

	
	private final static Logger LOGGER = LoggerFactory.getLogger(DFUBLEGattImpl.class);
	/**
	 * Maximum wait in milliseconds for each polling loop. It is checked against wall-clock time,
	 * so a wait can overrun by up to one 100 ms sleep.
	 */
	private final static int TIMEOUT = 2500;
	private BLEConn bleConn;
	/**
	 * Notifications keyed by the hex string of the characteristic UUID, each list in arrival
	 * order. They are written by onNotification and read or cleared by downloadFirmware and the
	 * wait methods, always under the map's own lock.
	 */
	private Map<String, List<byte[]>> notifications;
	
	public DFUBLEGattImpl(BLEConn bleConn) throws DeviceAPIException {
		this.notifications = Collections.synchronizedMap(new HashMap<String, List<byte[]>>());
		this.bleConn =  bleConn;
		// Registered before notifications are enabled, so the listener is already in place when
		// the device can first send on the control point.
		this.bleConn.setBLENotificationListener(this);
		try{
			// Every DFUService value must be present on the remote GATT; the first one missing
			// aborts construction.
			for(DFUService dfuService : DFUService.values()){
				LOGGER.info("checking if DFU service {} exists on remote gatt...", ByteHelper.toHexString(dfuService.getUuid()));
				if(!bleConn.hasService(dfuService.getUuid())){
					throw new DeviceAPIException(String.format("service %s not found on remote gatt", ByteHelper.toHexString(dfuService.getUuid())));
				}
			}
			LOGGER.info("checking if control/packet characteristics exist on remote gatt...");
			boolean hasControl = bleConn.hasCharacteristic(DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			boolean hasPacket = bleConn.hasCharacteristic(DFUCharacteristic.DFU_PACKET.getUuid(), DFUService.DFU_SERVICE.getUuid());
			if(!hasControl || !hasPacket){
				throw new DeviceAPIException(String.format("control/packet characteristics not found on remote gatt : %s / %s",ByteHelper.toHexString(DFUCharacteristic.DFU_CONTROL_POINT.getUuid()),
																																								ByteHelper.toHexString(DFUCharacteristic.DFU_PACKET.getUuid())));
			}

			// The version characteristic is optional and only logged, with its bytes reversed
			// before printing.
			if(bleConn.hasCharacteristic(DFUCharacteristic.DFU_VERSION.getUuid(), DFUService.DFU_SERVICE.getUuid())){
				LOGGER.info("dfu version is {}", ByteHelper.toHexString(ByteHelper.reverse(bleConn.read(DFUCharacteristic.DFU_VERSION.getUuid(), DFUService.DFU_SERVICE.getUuid()))));
			}else{
				LOGGER.warn("no characteristic version found having uuid {}", ByteHelper.toHexString(DFUCharacteristic.DFU_VERSION.getUuid()));
			}
				
			LOGGER.info("enabling notification on controlPoint characteristic...");
			bleConn.enableNotification(DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
		}catch (Throwable e) {
			throw new DeviceAPIException(String.format("initializing DFUBLEGatt failed : %s", e.getMessage()));
		}
	}

	@Override
	public void close(){
		LOGGER.info("closing...");
		bleConn.close();
	}

	@Override
	public void downloadFirmware(File firmware) throws DeviceAPIException {
		
		try{
			
			// The mode is fixed to APPLICATION, so below only appImageSize carries the image
			// length and the other two sizes are zero.
			DFUUpdateMode mode = DFUUpdateMode.APPLICATION;
			byte[] image = getImage(firmware);
			

			//send start DFU
			byte[] startDFU = new byte[]{DFUOperationCode.START_DFU.getCode(), mode.getCode()};
			LOGGER.info("sending start DFU : {}", ByteHelper.toHexString(startDFU));
			bleConn.write(startDFU, DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			//send imageSize
			int softDeviceImageSize = (mode == DFUUpdateMode.SOFT_DEVICE) ? image.length : 0;
			int bootloaderImageSize = (mode == DFUUpdateMode.BOOTLOADER) ? image.length : 0;
			int appImageSize = (mode == DFUUpdateMode.APPLICATION) ? image.length : 0;
			// For a 4096-byte image this yields soft device 0, bootloader 0 and application 4096,
			// in that field order.
			byte[] imageSize = getImageSize(softDeviceImageSize, bootloaderImageSize, appImageSize);
			LOGGER.info("sending imageSize {}", ByteHelper.toHexString(imageSize));
			// The sizes go to the packet characteristic straight after START_DFU; only then is the
			// START_DFU response awaited.
			bleConn.write(imageSize, DFUCharacteristic.DFU_PACKET.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			DFUStatus status = waitForResponseCode(DFUOperationCode.START_DFU);
			if(status != DFUStatus.SUCCESS){
				throw new Exception("start DFU failed : status is "+status);
			}
			
			// Drops the START_DFU response and anything else received so far, because
			// waitForResponseCode scans the whole list.
			notifications.clear();
			//send the initialize DFU Parameters Start
			byte[] initDFUParamsStart = new byte[]{DFUOperationCode.INIT_DFU_PARAMS.getCode(), 0x00};
			LOGGER.info("sending the Initialize DFU Parameters START : {}", ByteHelper.toHexString(initDFUParamsStart));
			bleConn.write(initDFUParamsStart, DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			//send init packet
			byte[] deviceType = ByteHelper.fromString("0xFFFF");
			byte[] deviceRevision = ByteHelper.fromString("0xFFFF");
			byte[] applicationVersion = ByteHelper.fromString("0xFFFFFFFF");
			List<byte[]> supportedSoftDevices = Arrays.asList(ByteHelper.fromString("0xFEFF"));
			// CRC16-CCITT over the whole image, taken as two bytes with their order reversed; it
			// becomes the last field of the init packet.
			byte[] crc = ByteHelper.reverse(IntegerHelper.toBytes(CRCHelper.getCRC16CCITT(image), 2));
			byte[] initPacket = buildInitPacket(deviceType, deviceRevision, applicationVersion, supportedSoftDevices, crc);
			LOGGER.info("sending initPacket {}", ByteHelper.toHexString(initPacket));
			// The init packet is written to the packet characteristic in 20-byte pieces, between
			// the START and COMPLETE control commands.
			List<byte[]> initPacketBlocks = ByteHelper.split(initPacket, 20);
			for(byte[] block : initPacketBlocks){
				bleConn.write(block, DFUCharacteristic.DFU_PACKET.getUuid(), DFUService.DFU_SERVICE.getUuid());
			}
			
			//send the initialize DFU Parameters Complete
			byte[] initDFUParamsComplete = new byte[]{DFUOperationCode.INIT_DFU_PARAMS.getCode(), 0x01};
			LOGGER.info("sending the Initialize DFU Parameters COMPLETE : {}", ByteHelper.toHexString(initDFUParamsComplete));
			bleConn.write(initDFUParamsComplete, DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			status = waitForResponseCode(DFUOperationCode.INIT_DFU_PARAMS);
			if(status != DFUStatus.SUCCESS){
				throw new Exception("init DFU Parameters failed : status is "+status);
			}
			
			notifications.clear();
			// send the Packet Receipt Notification Request
			int numberOfPacketsBeforeNotification = 100;
			// The second byte is the receipt interval, the same 100 as
			// numberOfPacketsBeforeNotification, which drives the checkpoint loop below. The two
			// values must change together.
			byte[] packetReceiptNotifReq = new byte[]{DFUOperationCode.PACKET_RECEIPT_NOTIF_REQ.getCode(), (byte)100, (byte)0};
			LOGGER.info("sending packet receipt notification request : {}", ByteHelper.toHexString(packetReceiptNotifReq));
			bleConn.write(packetReceiptNotifReq, DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			//send Receive Firmware Image
			byte[] receiveFirmwareImage = new byte[]{DFUOperationCode.RECEIVE_FIRMWARE_IMAGE.getCode()};
			LOGGER.info("sending Receive Firmware Image request : {}", ByteHelper.toHexString(receiveFirmwareImage));
			bleConn.write(receiveFirmwareImage, DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
			//send image
			LOGGER.info("uploading firmware...");
			List<byte[]> imageBlocks = ByteHelper.split(image, 20);
			for(int i=0;i<imageBlocks.size();i++){
				bleConn.write(imageBlocks.get(i), DFUCharacteristic.DFU_PACKET.getUuid(), DFUService.DFU_SERVICE.getUuid());
				
				// No receipt is awaited after the final block; the RECEIVE_FIRMWARE_IMAGE response
				// is awaited instead.
				if(i+1 != imageBlocks.size()){
					if( (i+1) % numberOfPacketsBeforeNotification == 0){
						int bytesReceived = waitForPacketReceiptNotification();
						// The device reports a running byte count, so after block 100 (i = 99) it
						// must report 2000, and after block 200 it must report 4000.
						if(bytesReceived != (i+1)*20){
							throw new Exception("number of received bytes by the device does not match with number of sent packets : "+bytesReceived+" packets received, "+((i+1)*20)+" packets sent");
						}
						// Cleared so the next receipt becomes the first entry, which is the only
						// one waitForPacketReceiptNotification inspects.
						notifications.clear();
					}
				}
			}
			
			status = waitForResponseCode(DFUOperationCode.RECEIVE_FIRMWARE_IMAGE);
			if(status != DFUStatus.SUCCESS){
				throw new Exception("firmware upload failed : status is "+status);
			}
			
			notifications.clear();
			//send Validate
			byte[] validate = new byte[]{DFUOperationCode.VALIDATE.getCode()};
			LOGGER.info("sending Validate request : {}", ByteHelper.toHexString(validate));
			bleConn.write(validate,  DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());

			status = waitForResponseCode(DFUOperationCode.VALIDATE);
			if(status != DFUStatus.SUCCESS){
				throw new Exception("validate request failed : status is "+status);
			}
			
			notifications.clear();
			//send Activate and Reset
			byte[] activateAndReset = new byte[]{DFUOperationCode.ACTIVATE_AND_RESET.getCode()};
			LOGGER.info("sending Activate and Reset request : {}", ByteHelper.toHexString(activateAndReset));
			// No response is awaited after Activate and Reset; the method ends once this write
			// returns.
			bleConn.write(activateAndReset,  DFUCharacteristic.DFU_CONTROL_POINT.getUuid(), DFUService.DFU_SERVICE.getUuid());
			
		}catch (Throwable e) {
			// Wraps every failure, including the status checks above, into a DeviceAPIException
			// that names the firmware file.
			throw new DeviceAPIException(String.format("downloading firmware %s failed : %s", firmware, e.getMessage()));
		}
	}

	@Override
	public void onNotification(byte[] characteristicUUID, byte[] data) {
		// Keys must match the hex strings that the wait methods build from the DFU_CONTROL_POINT
		// UUID.
		String characteristicKey = ByteHelper.toHexString(characteristicUUID);
		// The map's lock is held so that the check-then-put and the add happen as one step
		// relative to the readers and clear().
		synchronized(notifications){
			if(notifications.get(characteristicKey) == null){
				notifications.put(characteristicKey, new ArrayList<byte[]>());
			}
			notifications.get(characteristicKey).add(data);
		}
	}

	private byte[] getImage(File firmware) throws DeviceAPIException{
		// Concatenates the data of every FirmwareData entry, in the order FirmwareLoader returns
		// them, into one image.
		List<FirmwareData> firmwareDataset = FirmwareLoader.load(ComponentType.BLE, firmware);
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		try{
			for(FirmwareData fd : firmwareDataset){
				baos.write(fd.getData());
			}
		}catch (IOException e) {}
		return baos.toByteArray();
	}
	
	/**
	 * Builds the size header from the soft device, bootloader and application sizes, each as four
	 * bytes from IntegerHelper.toBytes with their order reversed.
	 */
	private static byte[] getImageSize(int softDeviceImageSize, int bootloaderImageSize, int appImageSize) throws IOException{
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(softDeviceImageSize, 4))); //Soft Device Size
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(bootloaderImageSize, 4))); //Bootloader Size
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(appImageSize, 4))); //Application Size
		
		return baos.toByteArray();
	}

	/**
	 * Lays the fields out in a fixed order: device type, revision, application version, a two-byte
	 * reversed count of soft device entries, the entries themselves, then the CRC. With one entry,
	 * the count field encodes 1.
	 */
	private static byte[] buildInitPacket(byte[] deviceType, byte[] deviceRevision, byte[] applicationVersion, List<byte[]> supportedSoftDevices, byte[] crc) throws IOException{
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		baos.write(deviceType);
		baos.write(deviceRevision);
		baos.write(applicationVersion);
		baos.write(ByteHelper.reverse(IntegerHelper.toBytes(supportedSoftDevices.size(), 2)));
		for(byte[] supportedSoftDevice : supportedSoftDevices){
			baos.write(supportedSoftDevice);
		}
		baos.write(crc);
		
		return baos.toByteArray();
	}

	
	
	/**
	 * Polls every 100 ms until TIMEOUT for a three-byte control point notification made of
	 * RESPONSE_CODE, the awaited operation code and a status byte. All stored entries are scanned
	 * and the last match wins; entries are never removed here, so the caller clears the map
	 * between steps. A status byte of 0xFF becomes 255 through the 0xff mask before
	 * DFUStatus.forCode. If nothing matches before the deadline, it throws.
	 */
	private DFUStatus waitForResponseCode(DFUOperationCode code) throws DeviceAPIException {
		String characteristicKey = ByteHelper.toHexString(DFUCharacteristic.DFU_CONTROL_POINT.getUuid());
		LOGGER.debug("waiting for response code on control characteristic for operationCode={}", code);
		Date start = new Date();
		DFUStatus status = null;
		while((start.getTime()+TIMEOUT) > (new Date()).getTime() && status == null){
			try{Thread.sleep(100);}catch (Exception e) {}
			
			synchronized(notifications){
				if(notifications.get(characteristicKey) != null){
					for(byte[] data : notifications.get(characteristicKey)){
						if(data.length == 3 && data[0] == DFUOperationCode.RESPONSE_CODE.getCode() && data[1] == code.getCode()){
							status = DFUStatus.forCode(data[2] & 0xff);
						}
					}
				}
			}
		}
		
		if(status == null){
			throw new DeviceAPIException(String.format("notification response no received for operationCode %s on control point characteristic", code));
		}
		
		return status;
	}
	
	/**
	 * Polls every 100 ms until TIMEOUT and looks only at the first control point notification. If
	 * that entry is five bytes starting with PACKET_RECEIPT_NOTIF, bytes 1 to 4 are reversed and
	 * decoded by IntegerHelper.fromBytes as the byte count received by the device. The value -1
	 * marks no result yet and leads to an exception at the deadline.
	 */
	private int waitForPacketReceiptNotification() throws DeviceAPIException{
		String characteristicKey = ByteHelper.toHexString(DFUCharacteristic.DFU_CONTROL_POINT.getUuid());
		LOGGER.debug("waiting for packet receipt notification on control point characteristic...");
		Date start = new Date();
		int result = -1;
		while((start.getTime()+TIMEOUT) > (new Date()).getTime() && result == -1){
			try{Thread.sleep(100);}catch (Exception e) {}
			
			synchronized(notifications){
				if(notifications.get(characteristicKey) != null){
					if(notifications.get(characteristicKey).size() > 0){
						byte[] data = notifications.get(characteristicKey).get(0);
						if(data.length == 5 && data[0] == DFUOperationCode.PACKET_RECEIPT_NOTIF.getCode()){
							byte[] bytesReceivedB = Arrays.copyOfRange(data, 1, 5);
							result = IntegerHelper.fromBytes(ByteHelper.reverse(bytesReceivedB));
						}
					}
				}
			}
		}
		
		if(result == -1){
			throw new DeviceAPIException("packet receipt notification no received on control point characteristic");
		}
		
		return result;
	}
}
