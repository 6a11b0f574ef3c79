/*
 * Runs one GECP request and reply at a time over a connection. Bytes the connection hands to
 * onReceivedData are cut into frames and parsed into a queue. sendCmd writes a command, then takes
 * messages from that queue until the final reply with the same sequence id arrives or the time
 * runs out. The text buffer and the queue are the state both sides share.
 */
package com.ralmevio.velnotia.device.internal.gecp;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.tools.formatter.GECPMessageFormatter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GECP over a connection: sends a command as a "?[...]?" frame, gathers the notified chunks up to
 * "]?" and returns the parameters of the response that carries the command's sequence id.
 */
public class GECPProtocolImpl implements GECPProtocol, GECPDataListener {

	private final static Logger LOGGER = LoggerFactory.getLogger(GECPProtocolImpl.class);

	private static final String START_TAG = "?[";

	private static final String END_TAG = "]?";

	/**
	 * Milliseconds allowed for the whole wait, counted once from the write rather than per polled
	 * message.
	 */
	private static final long TIMEOUT = 10000;

	private GECPConnection connection;

	private StringBuilder buffer = new StringBuilder();

	private BlockingQueue<GECPMessage> received = new LinkedBlockingQueue<GECPMessage>();

	public GECPProtocolImpl(GECPConnection connection) {
		this.connection = connection;
		connection.setGECPDataListener(this);
	}

	@Override
	public synchronized List<MessageParameter> sendCmd(MessageParameter msgName, MessageParameter... parameters)
			throws DeviceAPIException {
		GECPMessage command = new GECPMessage();
		command.setType(GECPType.CMD);
		command.getParameters().add(msgName);
		command.getParameters().addAll(Arrays.asList(parameters));
		// Empties the queue before writing, so a reply left over from an earlier command is not
		// taken for this one's.
		received.clear();
		String frame = GECPMessageFormatter.toString(command);
		LOGGER.debug("sending {}", frame);
		connection.writeData(frame.getBytes(StandardCharsets.ISO_8859_1));
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			GECPMessage response;
			try {
				// Waits only for the time left, but at least 1 ms, so a passed deadline still gets
				// one short poll before giving up.
				response = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new DeviceAPIException("interrupted while waiting for the response to " + msgName.getData());
			}
			if (response == null) {
				throw new DeviceAPIException(String.format("no response received for command %s", msgName.getData()));
			}
			// acknowledgements and frames of other exchanges are passed over
			if (response.getSequenceID() != command.getSequenceID() || response.getType() == GECPType.ACK
					|| response.getCode() == GECPCode.ACK) {
				continue;
			}
			if (response.getCode() != GECPCode.COMMAND_COMPLETED_SUCCESSFULLY) {
				throw new DeviceAPIException(String.format("command %s failed : type=%s, code=%s, parameters=%s",
						msgName.getData(), response.getType(), response.getCode(), response.getParameters()));
			}
			return response.getParameters();
		}
	}

	@Override
	public void onReceivedData(byte[] data) {
		synchronized (buffer) {
			buffer.append(new String(data, StandardCharsets.ISO_8859_1));
			int end;
			// Example: buffer "xx?[abc]??[d" gives end 7 and start 2, so "?[abc]?" is parsed and
			// "?[d" is kept for the next chunk. Text before a start tag is dropped, and with no
			// start tag the frame runs from the buffer's beginning.
			while ((end = buffer.indexOf(END_TAG)) >= 0) {
				int start = buffer.lastIndexOf(START_TAG, end);
				String frame = buffer.substring(Math.max(start, 0), end + END_TAG.length());
				buffer.delete(0, end + END_TAG.length());
				try {
					received.add(GECPMessageFormatter.fromString(frame));
				} catch (DeviceAPIException e) {
					LOGGER.warn("frame ignored : {}", e.getMessage());
				}
			}
		}
	}
}
