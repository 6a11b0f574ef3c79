package com.ralmevio.velnotia.device.internal.tools.helper;

import com.ralmevio.velnotia.device.api.model.mfbutton.ForceInfo;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes the pipetting frame: a 21-byte start packet, n 4-byte force events, and a 5-byte end
 * packet.
 */
public abstract class PipettingEventHelper {
	
	/* ***********************************************************************
	 * 						Constants
	 *************************************************************************/
	
	private static final int END_PIPETTING = 0x0f;
	private static final int START_PIPETTING = 0x00;
	private static final Logger LOGGER = LoggerFactory.getLogger(PipettingEventHelper.class);
	/* ***********************************************************************
	 * 						Static methods
	 *************************************************************************/
	
    /**
     * extract the pipetting event from an InputStream
     * @param inputStream the input stream to read
     * @return the pipetting event corresponding to data available in input stream
     * @throws IOException if inputStream does not have a valid number of bytes
     */
	public static synchronized PipettingEvent extractEvent(InputStream inputStream) throws IOException {
		byte[] startPacket = new byte[21];
		byte[] eventPacket = new byte[4];
		byte[] endPacket = new byte[5];
		
		// The size comes from available(), so the whole frame must already be buffered; a 26-byte
		// stream gives zero events, and 30 bytes give one.
		int eventAvailable = inputStream.available() - startPacket.length - endPacket.length;

		if (eventAvailable < 0 || (eventAvailable) % eventPacket.length != 0) {
			throw new IOException(String.format("number of bytes is invalid : expecting (21 + n * 4 + 5) bytes but having %s bytes", inputStream.available()));
		}

		int nbEvents = eventAvailable / eventPacket.length;
		
		inputStream.read(startPacket);
		PipettingEvent pipettingEvent = decodeStartPacket(startPacket);

		for (int i = 0; i < nbEvents; i++) {
			inputStream.read(eventPacket);
			ForceInfo forceInfo = decodeEvent(eventPacket);
			pipettingEvent.getForceInfos().add(forceInfo);
		}
		
		inputStream.read(endPacket);
		decodeEndPacket(endPacket, pipettingEvent);
		return pipettingEvent;
	}

	/**
	 * decode the start packet into a new pipetting event with its first force info
	 * @param startPacket the 21 bytes of the start packet
	 * @return the pipetting event
	 * @throws IOException if reading the packet fails
	 */
	private static PipettingEvent decodeStartPacket(byte[] startPacket) throws IOException {
		PipettingEvent event = new PipettingEvent();
		ByteArrayInputStream input = new ByteArrayInputStream(startPacket);
		input.read(); // first byte is skipped
		byte[] firmwareVersion = new byte[8];
		input.read(firmwareVersion);
		event.setFirmwareVersion(new String(firmwareVersion));
		byte[] userID = new byte[4];
		input.read(userID);
		event.setUserID(IntegerHelper.fromBytes(userID));
		byte[] applicationID = new byte[2];
		input.read(applicationID);
		event.setApplicationID(IntegerHelper.fromBytes(applicationID));
		byte[] date = new byte[4];
		input.read(date);
		// The 4 date bytes are read as seconds since the epoch and converted to milliseconds; the
		// long cast keeps the multiplication from overflowing int.
		event.setDate(new Date((long) IntegerHelper.fromBytes(date) * 1000));
		byte[] strength = new byte[2];
		input.read(strength);
		ForceInfo forceInfo = new ForceInfo();
		// The start packet holds the first force sample, numbered 0 at time 0.
		forceInfo.setNumber(START_PIPETTING);
		forceInfo.setTimeSinceStart(0);
		forceInfo.setValue(IntegerHelper.fromBytes(strength));
		event.getForceInfos().add(forceInfo);
		return event;
	}

	private static void decodeEndPacket(byte[] endPacket, PipettingEvent event) {
		ForceInfo forceInfo = new ForceInfo();
		// first byte is read but not used
		@SuppressWarnings("unused") byte b = endPacket[0];
		// Byte 1 holds the score in its high nibble and the top 4 bits of the 12-bit time in its
		// low nibble.
		int score = (endPacket[1] & 0xf0) >> 4;
		byte[] timeBytes = Arrays.copyOfRange(endPacket, 1, 3);
		timeBytes[0] &= 0x0f;
		// The 12-bit time is multiplied by 10. For example, bytes 0x31 0x2C give score 3 and time
		// 0x12C × 10 = 3000.
		int time = IntegerHelper.fromBytes(timeBytes) * 10;
		int force = IntegerHelper.fromBytes(Arrays.copyOfRange(endPacket, 3, 5));
		forceInfo.setNumber(END_PIPETTING);
		forceInfo.setTimeSinceStart(time);
		forceInfo.setValue(force);
		event.getForceInfos().add(forceInfo);
		event.setScore(score);
	}

	private static ForceInfo decodeEvent(byte[] event) {
		ForceInfo forceInfo = new ForceInfo();
		// The high nibble of the first byte is the event number, and the remaining 12 bits are
		// time in units of 10. For example, 0x25 0x00 gives number 2 and time 5000.
		int number = (event[0] & 0xf0) >> 4;
		byte[] timeBytes = Arrays.copyOfRange(event, 0, 2);
		timeBytes[0] &= 0x0f;
		int time = IntegerHelper.fromBytes(timeBytes) * 10;
		int force = IntegerHelper.fromBytes(Arrays.copyOfRange(event, 2, 4));
		forceInfo.setNumber(number);
		forceInfo.setTimeSinceStart(time);
		forceInfo.setValue(force);
		return forceInfo;
	}
}
