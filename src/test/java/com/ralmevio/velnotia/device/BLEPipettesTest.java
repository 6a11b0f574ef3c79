/*
 * Runs the device library against simulated pipettes, reached over a BLED112 serial dongle and
 * over CoreBluetooth. One scan at class start fills three static fields with the last MF Button,
 * Pipetman and DFU device found. The tests share those fields and the open channel, which is
 * closed after the last test. Commands sent through the APIs are checked in the simulated
 * pipette's records, and firmware images are built in Intel HEX by hex and record, which other
 * tests reuse.
 */
package com.ralmevio.velnotia.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralmevio.velnotia.device.api.DeviceAPIManager;
import com.ralmevio.velnotia.device.api.comm.ble.BLEChannel;
import com.ralmevio.velnotia.device.api.comm.ble.BLEDeviceListener;
import com.ralmevio.velnotia.device.api.comm.ble.BLEMFButton;
import com.ralmevio.velnotia.device.api.comm.ble.BLEPipetman;
import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEGatt;
import com.ralmevio.velnotia.device.api.comm.ble.DFUBLEPipetman;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetMode;
import com.ralmevio.velnotia.device.api.model.pipetman.ProtocolIdentifier;
import com.ralmevio.velnotia.device.api.model.protocol.Protocol;
import com.ralmevio.velnotia.device.api.model.protocol.WaitTask;
import com.ralmevio.velnotia.device.api.pipette.mfbutton.MFButtonAPI;
import com.ralmevio.velnotia.device.api.pipette.pipetman.BLEPipetmanAPI;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.bg.BLED112Connector;
import com.ralmevio.velnotia.device.internal.comm.ble.impl.link.mac.CBConnector;
import com.ralmevio.velnotia.device.internal.gecp.GECPMessage;
import com.ralmevio.velnotia.device.internal.gecp.GECPType;
import com.ralmevio.velnotia.device.internal.tools.formatter.GECPMessageFormatter;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceInfo;

import pipette.PipetmanCommands;
import pipette.SimulatedPipette;

/**
 * The library finds and drives BLE pipettes through the BLED112 and CoreBluetooth
 * stand-ins, with the simulated pipettes in range.
 */
public class BLEPipettesTest {

	/**
	 * Opened once for the class; every device below is found on it, except in the CoreBluetooth
	 * test.
	 */
	private static BLEChannel channel;
	private static BLEMFButton mfButton;
	private static BLEPipetman pipetman;
	private static DFUBLEPipetman dfu;

	/** scans the channel, keeping what it finds */
	private static void scan(BLEChannel channel) throws DeviceAPIException {
		// Each callback overwrites its field, so when several devices of one kind answer, the last
		// one reported is kept.
		channel.scan(200, new BLEDeviceListener() {
			@Override
			public void onScanningDFU(DFUBLEPipetman found) {
				dfu = found;
			}

			@Override
			public void onScanningPipetman(BLEPipetman found) {
				pipetman = found;
			}

			@Override
			public void onScanningMFButton(BLEMFButton found) {
				mfButton = found;
			}
		});
	}

	@BeforeClass
	public static void openTheDongle() throws Exception {
		SerialDeviceInfo dongle = new SerialDeviceInfo();
		dongle.setPort("/dev/ttyACM0");
		channel = new BLED112Connector(dongle).open();
		// The scan runs right after open, so the device fields are set before any test runs.
		scan(channel);
	}

	@AfterClass
	public static void close() {
		channel.close();
	}

	@Test
	public void versionAndSearchersOfThisSystem() {
		assertEquals("1.0.0", DeviceAPIManager.getAPIVersion());
		try {
			DeviceAPIManager.getAvailableBLEConnectors();
			// No searcher exists on the OS these tests run on, so the call must throw.
			fail("searchers exist for Windows and macOS only");
		} catch (DeviceAPIException e) {
			assertEquals("no serial device searcher available for this OS...", e.getMessage());
		}
	}

	@Test
	public void mfButtonAnswersThroughGecp() throws Exception {
		assertEquals("MFB0001", mfButton.getAdvertisingInfo().getSerialNumber());
		assertEquals(14444, mfButton.getAdvertisingInfo().getProtocolVersion());
		// The event is queued on the simulated button before connecting, so getPipettingEvents
		// finds exactly one.
		SimulatedPipette.inRange(SimulatedPipette.Kind.MF_BUTTON).pipettingEvents.add(event());
		MFButtonAPI api = mfButton.connect();
		try {
			assertEquals("MFB0001", api.getSerialNumber());
			Date date = new Date(1700000000000L);
			api.setCurrentDate(date);
			assertEquals(date, api.getCurrentDate());
			api.setPIPETCounterFromFirstPipetting(42);
			assertEquals(42, api.getPIPETCounterFromFirstPipetting());
			List<PipettingEvent> events = api.getPipettingEvents();
			assertEquals(1, events.size());
			assertEquals(7, events.get(0).getUserID());
			assertEquals(3, events.get(0).getScore());
			assertEquals(3, events.get(0).getForceInfos().size());
			// The timestamp written in the start packet is in seconds (1600000000) and comes back
			// as a Date in milliseconds; user id 7 is the int written after the firmware text.
			assertEquals(new Date(1600000000000L), events.get(0).getDate());
		} finally {
			api.close();
		}
	}

	/** start packet, one force sample, end packet */
	private static byte[] event() {
		// The start packet takes 1 + 8 + 4 + 2 + 4 + 2 = 21 bytes, and the next two packets take 4
		// and 5, so the 30 bytes are filled exactly and array() has no trailing zeros.
		ByteBuffer start = ByteBuffer.allocate(21 + 4 + 5);
		start.put((byte) 0).put("FW1.0.00".getBytes(StandardCharsets.US_ASCII)).putInt(7).putShort((short) 2).putInt(1600000000).putShort((short) 100);
		start.put(new byte[] { 0x10, 0x05, 0x00, (byte) 200 });
		start.put(new byte[] { 0x0f, 0x30, 0x64, 0x00, 50 });
		return start.array();
	}

	@Test
	public void blePipetmanTakesItsTextCommandsThroughGecp() throws Exception {
		assertEquals("PM00002", pipetman.getAdvertisingInfo().getSerialNumber());
		BLEPipetmanAPI api = pipetman.connect();
		try {
			assertEquals("PM00002", api.getSerialNumber());
			api.setVolumeLimit(150);
			assertEquals(150.0, api.getVolumeLimit(), 0.001);
			PipetMode mode = new PipetMode();
			mode.setVolume(60);
			mode.setAspirateSpeed(AspirateSpeed.ONE);
			mode.setDispenseSpeed(DispenseSpeed.FOUR);
			api.setPipetMode(mode);
			PipetmanCommands commands = SimulatedPipette.inRange(SimulatedPipette.Kind.PIPETMAN).commands;
			// Volume 60 is sent as 60.0, and the speeds go as their numbers: ONE as 1, FOUR as 4.
			assertEquals("60.0,1,4", commands.get("dP"));

			api.downloadProtocol(protocol(1, "FIRST"));
			api.downloadProtocol(protocol(2, "SECOND"));
			// The wait task's line keeps its comma inside the command text.
			assertTrue(commands.protocols.get(2).contains("T3=W2.0,WAIT"));
			Collection<ProtocolIdentifier> protocols = api.getAllPipetteProtocols();
			assertEquals(2, protocols.size());
			// Erasing the first listed protocol leaves only the other one.
			api.eraseProtocol(protocols.iterator().next());
			assertEquals(1, api.getAllPipetteProtocols().size());
		} finally {
			api.close();
		}
	}

	/** a protocol of one wait task, whose line holds a comma */
	private static Protocol protocol(int position, String name) {
		Protocol protocol = new Protocol();
		protocol.setPosition(position);
		protocol.setName(name);
		WaitTask wait = new WaitTask();
		wait.setDuration(2);
		wait.setText("WAIT");
		protocol.addWaitTask(wait);
		return protocol;
	}

	@Test
	public void dfuRunsEveryStep() throws Exception {
		byte[] data = new byte[2200];
		// A fixed seed gives the same 2200 bytes on each run; they fill 138 data records, the last
		// holding 8 bytes.
		new Random(1).nextBytes(data);
		File hex = File.createTempFile("firmware", ".hex");
		Files.write(hex.toPath(), hex(data).getBytes(StandardCharsets.US_ASCII));
		DFUBLEGatt gatt = dfu.connect();
		try {
			gatt.downloadFirmware(hex);
		} finally {
			gatt.close();
		}
		SimulatedPipette bootloader = SimulatedPipette.inRange(SimulatedPipette.Kind.DFU);
		// The order of the steps is part of the check, as is the receipt interval of 100.
		assertEquals(Arrays.asList("start", "init", "init complete", "receipt every 100", "receive image", "validate",
				"activate and reset"), bootloader.dfuSteps);
		// The bootloader's image must hold exactly the data bytes, without any record framing or
		// checksums.
		assertArrayEquals(data, bootloader.getImage());
	}

	/** Intel HEX: an extended linear address, 16-byte data records, end of file */
	public static String hex(byte[] data) {
		// The extended linear address record with 0x0001 puts the data at 0x10000 and up; its line
		// is :020000040001F9, since 2 + 0 + 0 + 4 + 0 + 1 = 7 and -7 gives 0xF9.
		StringBuilder hex = new StringBuilder(record(4, 0, new byte[] { 0, 1 }));
		for (int i = 0; i < data.length; i += 16) {
			// Each record's address is its offset in data, 16 bytes at a time; Math.min lets the
			// last record be short.
			hex.append(record(0, i, Arrays.copyOfRange(data, i, Math.min(data.length, i + 16))));
		}
		// The end-of-file record has no data: its sum is 1 and its checksum 0xFF, giving
		// :00000001FF.
		return hex.append(record(1, 0, new byte[0])).toString();
	}

	private static String record(int type, int address, byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(data.length);
		// ByteArrayOutputStream.write keeps the low 8 bits, so these two writes give the high byte
		// of the address, then the low byte.
		bytes.write(address >> 8);
		bytes.write(address);
		bytes.write(type);
		bytes.write(data, 0, data.length);
		int sum = 0;
		for (byte b : bytes.toByteArray()) {
			sum += b & 0xff;
		}
		// Writing -sum keeps the low 8 bits of the two's complement, so all bytes of the record
		// add up to zero modulo 256.
		bytes.write(-sum);
		StringBuilder line = new StringBuilder(":");
		for (byte b : bytes.toByteArray()) {
			line.append(String.format("%02X", b & 0xff));
		}
		return line.append("\n").toString();
	}

	@Test
	public void coreBluetoothReachesTheSamePipette() throws Exception {
		// Cleared first, so the assertion proves the CoreBluetooth scan set it; afterwards it
		// holds the device found there.
		mfButton = null;
		BLEChannel mac = new CBConnector().open();
		scan(mac);
		assertNotNull(mfButton);
		MFButtonAPI api = mfButton.connect();
		try {
			assertEquals("MFB0001", api.getSerialNumber());
		} finally {
			api.close();
			mac.close();
		}
	}

	@Test
	public void gecpIdsOfFourDigitsSurviveTheFormatter() throws Exception {
		GECPMessage message = new GECPMessage();
		message.setType(GECPType.CMD);
		message.setSourceID(1234);
		message.setDestinationID(56789);
		// The message goes through the text form and back, and both ids must come out unchanged.
		GECPMessage parsed = GECPMessageFormatter.fromString(GECPMessageFormatter.toString(message));
		assertEquals(1234, parsed.getSourceID());
		assertEquals(56789, parsed.getDestinationID());
	}
}
