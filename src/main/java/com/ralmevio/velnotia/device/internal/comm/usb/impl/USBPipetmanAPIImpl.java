package com.ralmevio.velnotia.device.internal.comm.usb.impl;

import com.fazecast.jSerialComm.SerialPort;
import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.model.APIImplType;
import com.ralmevio.velnotia.device.internal.model.OperationType;
import com.ralmevio.velnotia.device.internal.model.PipetteData;
import com.ralmevio.velnotia.device.internal.pipette.pipetman.impl.AbstractUSBPipetmanAPI;
import com.ralmevio.velnotia.device.internal.tools.helper.ByteHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pipette API over a serial port: each command is escaped, ended with CR and answered by one
 * CR-terminated line.
 */
public class USBPipetmanAPIImpl extends AbstractUSBPipetmanAPI {

	/**
	 * Milliseconds to wait for the first byte of a reply, here 10 s.
	 */
	private static final int TIMEOUT = 10000; 
	private static final Logger LOGGER = LoggerFactory.getLogger(USBPipetmanAPIImpl.class);
	
	private SerialPort port;
	
	public USBPipetmanAPIImpl(SerialPort port) {
		super(APIImplType.USB);
		
		this.port = port;
	}
	
	@Override
	public void close() {
		LOGGER.info("closing port {} ...", port.getSystemPortName());
		port.closePort();
	}

	@Override
	protected Object[] sendCommand(OperationType operationType, PipetteData pipetteData, Object...params) throws DeviceAPIException {
		
		// Only the first parameter is used: the bytes of a DataParameter or the text of a
		// StringParameter; an empty params array gives ArrayIndexOutOfBoundsException.
		Object data = ((MessageParameter)params[0]).getData();
		return new String[] {treatCommand(data instanceof byte[] ? (byte[])data : data.toString().getBytes())};
	}

	private String treatCommand(byte[] command) throws DeviceAPIException {
		LOGGER.info("sending command {} ...", ByteHelper.toHexString(command));
		
		// Reopens the port on demand; openPort is tried only when the port is closed.
		if(!port.isOpen() && !port.openPort()) {
			throw new DeviceAPIException(String.format("impossible to open port %s", port.getSystemPortName()));
		}
		
		try {
			// Stale bytes are dropped first so the reply read next belongs to this command.
			clearInputStream();
			write(escape(command));
			// CR is the frame end, which is why CR inside the payload is escaped beforehand.
			write("\r".getBytes());
			return readLine();
		} catch(Throwable t) {
			throw new DeviceAPIException(String.format("an error occurred using port %s : %s", port.getSystemPortName(), t.getMessage()));
		}
	}
	
	private void clearInputStream() throws IOException {
		LOGGER.info("clearing input stream...");
		InputStream is = port.getInputStream();
		while(is.available() > 0) {
			is.read();
		}
	}

	// escape ESC as 0x1B 0x07 and CR as 0x1B 0x08
	private byte[] escape(byte[] command) {
		byte[] tmp = ByteHelper.replace(command, (byte) 0x1b, ByteHelper.fromString("0x1B07"));
		return ByteHelper.replace(tmp, (byte) 0x0d, ByteHelper.fromString("0x1B08"));
	}
	
	private void write(byte[] bytes) throws IOException {
		for (byte b : bytes) 
			port.getOutputStream().write(b);
	}
	
	private String readLine() throws IOException {
		InputStream is = port.getInputStream();
		
		// wait until something to read in input stream
		Date start = new Date();
		// Polls every 10 ms until a byte arrives or TIMEOUT elapses; interrupts are ignored.
		while(start.getTime() + TIMEOUT > new Date().getTime() && is.available() == 0) {
			try {
				Thread.sleep(10);
			} catch(Exception e) { }
		}
		
		if(is.available() == 0) 
			throw new IOException(String.format("no bytes to read from input stream of port %s", port.getSystemPortName()));
		
		// treat received content
		String content = "";
		// The 5 s limit for the full line starts once the first byte is available, after the
		// initial wait, so a reply may take up to about 15 s in all.
		Date startReading = new Date();
		int delay = 5000; // the whole line must be received within 5s
		boolean eol = false; 
		while(!eol) {
			if(is.available() > 0) {
				// Each byte becomes one char, so bytes above 0x7F map to Latin-1 characters and
				// multibyte text is not decoded.
				char c = (char)is.read();
				// The terminating CR is not included in the returned content.
				if(c == 0x0D) // end of line
					eol = true;
				else
					content += c;
			} else {
				// not something to read, sleep for 1ms before next reading
				try {
					Thread.sleep(1);
				} catch(Exception e) {}
				
				// throw exception if the line is not complete after delay
				if(new Date().getTime() > startReading.getTime() + delay) {
					throw new IOException("received content does not end by 0x0d");
				}
			}
		}
		
		return content;
	}

}
