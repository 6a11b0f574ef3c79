/*
 * Drives a USB Pipetman over a serial line: socat makes two linked ptys, the simulated pipette
 * serves one of them on a daemon thread, and USBConnectorImpl opens the other. The socat process,
 * the pipette and the api are static and shared by all tests; they are opened once before the
 * tests and closed after. The simulated pipette records the commands and memory it receives, and
 * the tests check those records. S-record firmware is built by s3.
 */
package com.ralmevio.velnotia.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.AspirateSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentStatus;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.api.model.pipetman.DispenseSpeed;
import com.ralmevio.velnotia.device.api.model.pipetman.MaintenanceConfig;
import com.ralmevio.velnotia.device.api.model.pipetman.Month;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetMode;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetmanMIdentifier;
import com.ralmevio.velnotia.device.api.model.pipetman.ProtocolIdentifier;
import com.ralmevio.velnotia.device.api.model.protocol.DispenseTask;
import com.ralmevio.velnotia.device.api.model.protocol.LoopTask;
import com.ralmevio.velnotia.device.api.model.protocol.Protocol;
import com.ralmevio.velnotia.device.api.model.protocol.WaitTask;
import com.ralmevio.velnotia.device.api.pipette.pipetman.USBPipetmanAPI;
import com.ralmevio.velnotia.device.internal.comm.usb.impl.USBConnectorImpl;
import com.ralmevio.velnotia.device.internal.tools.serial.SerialDeviceInfo;

import pipette.SerialPipette;

/**
 * A USB Pipetman on a serial port (a pty pair made by socat, the simulated pipette on one
 * end) driven through USBConnectorImpl.
 */
public class USBPipetmanTest {

	private static Process socat;
	private static SerialPipette pipette;
	private static USBPipetmanAPI api;

	@BeforeClass
	public static void plugThePipette() throws Exception {
		File dir = Files.createTempDirectory("usb").toFile();
		File host = new File(dir, "host");
		File device = new File(dir, "pipette");
		// raw,echo=0 keeps the line from altering or echoing bytes; socat makes the link files
		// only after it starts, hence the wait below.
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + host).start();
		// Polls up to 50 times at 100 ms, about 5 s, until both links exist.
		for (int i = 0; i < 50 && !(host.exists() && device.exists()); i++) {
			Thread.sleep(100);
		}
		// getCanonicalPath resolves the link to the pty device itself.
		pipette = new SerialPipette(device.getCanonicalPath(), "PM00003");
		Thread thread = new Thread(pipette);
		thread.setDaemon(true);
		// Started before the connector opens, so the pipette answers from the start; as a daemon
		// it does not keep the JVM alive after the tests.
		thread.start();
		SerialDeviceInfo info = new SerialDeviceInfo();
		info.setPort(host.getCanonicalPath());
		api = new USBConnectorImpl(info).open();
	}

	@AfterClass
	public static void unplug() {
		api.close();
		// Closes in the reverse order of opening.
		socat.destroy();
	}

	@Test
	public void textCommandsAreAnswered() throws Exception {
		PipetmanMIdentifier identifier = api.getPipetmanMIdentifier();
		assertEquals(200, identifier.getModel().getVolume());
		assertEquals("1.2.3", identifier.getFirmwareVersion());
		assertEquals("PM00003", api.getSerialNumber());
		api.setVolumeLimit(150);
		assertEquals(150.0, api.getVolumeLimit(), 0.001);
		MaintenanceConfig maintenance = api.getMaintenanceConfiguration();
		// The simulated pipette's maintenance date starts in March, with 1500 cycles.
		assertEquals(Month.MAR, maintenance.getLastMaintenanceDate().getMonth());
		assertEquals(1500, maintenance.getTotalNbOfCycles());
		maintenance.getLastMaintenanceDate().setDay(5);
		maintenance.getLastMaintenanceDate().setMonth(Month.NOV);
		maintenance.getLastMaintenanceDate().setYear(2027);
		api.setMaintenanceConfiguration(maintenance);
		// C2 carries the date as day, month abbreviation and year.
		assertEquals("5 NOV 2027", pipette.commands.get("C2"));
		assertEquals(2027, api.getMaintenanceConfiguration().getLastMaintenanceDate().getYear());
		PipetMode mode = new PipetMode();
		mode.setVolume(100);
		mode.setAspirateSpeed(AspirateSpeed.TWO);
		mode.setDispenseSpeed(DispenseSpeed.THREE);
		api.setPipetMode(mode);
		// Only the speed part is checked: TWO and THREE go as 2 and 3.
		assertTrue(pipette.commands.get("dP").endsWith(",2,3"));
	}

	@Test
	public void protocolsAreDownloadedListedAndErased() throws Exception {
		Protocol protocol = new Protocol();
		protocol.setPosition(2);
		protocol.setName("SERIAL");
		protocol.setTimestamp(1700);
		LoopTask loop = new LoopTask();
		loop.setNbLoop(3);
		DispenseTask dispense = new DispenseTask();
		dispense.setVolume(20);
		dispense.setDispenseSpeed(DispenseSpeed.TWO);
		dispense.setText("DISP");
		loop.getTasks().add(dispense);
		protocol.addLoopTask(loop);
		WaitTask wait = new WaitTask();
		wait.setDuration(2);
		wait.setText("WAIT");
		protocol.addWaitTask(wait);
		api.downloadProtocol(protocol);
		// The loop count 3 appears as L3, and the two-second wait with its text appears as
		// W2.0,WAIT.
		assertTrue(pipette.commands.protocols.get(2).containsAll(Arrays.asList("T3=L3", "T5=H", "T6=W2.0,WAIT")));

		Collection<ProtocolIdentifier> protocols = api.getAllPipetteProtocols();
		assertEquals(1, protocols.size());
		ProtocolIdentifier stored = protocols.iterator().next();
		assertEquals("SERIAL", stored.getName());
		// The timestamp set on the protocol comes back in the listing.
		assertEquals(1700, stored.getTimestamp());
		api.eraseProtocol(stored);
		assertTrue(api.getAllPipetteProtocols().isEmpty());
		try {
			// A second erase of the same protocol is answered with an error, raised as a
			// DeviceAPIException whose message names the erase.
			api.eraseProtocol(stored);
			fail("erasing a protocol the pipette has not is answered err");
		} catch (DeviceAPIException e) {
			assertTrue(e.getMessage().contains("erase protocol"));
		}
	}

	@Test
	public void firmwareIsErasedProgrammedVerifiedThenTheBootloaderLeft() throws Exception {
		Map<ComponentType, ComponentStatus> status = api.getComponentsStatus();
		assertEquals(ComponentStatus.RUNNING_FIRMWARE, status.get(ComponentType.USB));
		// The firmware download below is made while the component is in DFU mode.
		api.activateBootloader(ComponentType.USB);
		assertEquals(ComponentStatus.DFU_MODE, api.getComponentsStatus().get(ComponentType.USB));

		byte[] code = new byte[16];
		Arrays.fill(code, (byte) 0x1b);
		// Fifteen bytes of 0x1B and one of 0x0D sum to 15 × 27 + 13 = 418, the value the test
		// expects at the checksum word.
		code[3] = 0x0d;
		// checksum word, then the block table: one block 0x1000-0x100F, then its end
		byte[] table = ByteBuffer.allocate(20).putInt(0).putInt(0x1000).putInt(0x100f).putInt(0).putInt(0).array();
		File s19 = File.createTempFile("firmware", ".S19");
		// The code goes at 0x1000 and the table at 0x15C8, then an S7 end record: count 05,
		// address 0, checksum 0xFF - 5 = 0xFA.
		Files.write(s19.toPath(), (s3(0x1000, code) + s3(0x15c8, table) + "S70500000000FA\n").getBytes(StandardCharsets.US_ASCII));
		api.downloadFirmware(ComponentType.USB, s19);

		// The written blocks are kept by start address, and the code must land at 0x1000
		// unchanged.
		assertArrayEquals(code, pipette.commands.memory.get(1).get(0x1000));
		int sum = 0;
		for (byte b : code) {
			sum += b & 0xff;
		}
		// The checksum word, zero in the file, holds the sum of the block's bytes after the
		// download.
		assertEquals(sum, ByteBuffer.wrap(pipette.commands.memory.get(1).get(0x15c8)).getInt());
		// Running firmware again shows the bootloader was left.
		assertEquals(ComponentStatus.RUNNING_FIRMWARE, api.getComponentsStatus().get(ComponentType.USB));
	}

	/** an S3 record: count, 4-byte address, data, one's complement of the sum */
	public static String s3(int address, byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The count covers the 4 address bytes, the data and the checksum byte, so 16 data bytes
		// give 0x15.
		bytes.write(data.length + 5);
		bytes.writeBytes(ByteBuffer.allocate(4).putInt(address).array());
		bytes.writeBytes(data);
		int sum = 0;
		for (byte b : bytes.toByteArray()) {
			sum += b & 0xff;
		}
		// The checksum is the one's complement of the low byte of the sum, unlike the two's
		// complement used in Intel HEX.
		bytes.write(0xff - (sum & 0xff));
		StringBuilder line = new StringBuilder("S3");
		for (byte b : bytes.toByteArray()) {
			line.append(String.format("%02X", b & 0xff));
		}
		return line.append("\n").toString();
	}
}
