/*
 * Converts GECP messages to and from the text frame
 * ?[seq,source,destination,type,mode,code(parameters)]? using one shared MessageFormat pattern for
 * both directions. toString fills the seven fields and hands the parameter list to
 * GECPMessageParameterFormatter; fromString parses the same pattern, converts each field back and
 * rebuilds the message through its setters. isValid uses a looser pattern that checks only the
 * outer ?[ ]? frame.
 */
package com.ralmevio.velnotia.device.internal.tools.formatter;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.internal.gecp.GECPCode;
import com.ralmevio.velnotia.device.internal.gecp.GECPMessage;
import com.ralmevio.velnotia.device.internal.gecp.GECPMode;
import com.ralmevio.velnotia.device.internal.gecp.GECPType;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;

import java.text.MessageFormat;
import java.util.List;

public class GECPMessageFormatter {
	
	private static final MessageFormat FORMAT_VALIDATION           = new MessageFormat("?[{0}]?");
	private static final MessageFormat FORMAT            = new MessageFormat("?[{0},{1},{2},{3},{4},{5}({6})]?");
	
	public static String toString(GECPMessage gecpMessage) {
		
		// The type is passed as the enum object, so its string form is what gets written, while
		// fromString reads it back with valueOf; the round trip needs those two to agree.
		return FORMAT.format(new Object[]{
				String.valueOf(gecpMessage.getSequenceID()),
				String.valueOf(gecpMessage.getSourceID()),
				String.valueOf(gecpMessage.getDestinationID()),
				gecpMessage.getType(),
				gecpMessage.getMode().getValue(), 
				gecpMessage.getCode().getValue(),
				GECPMessageParameterFormatter.toString(gecpMessage.getParameters())
		});
	}
	
	public static GECPMessage fromString(String stringMessage) throws DeviceAPIException {

		try {
				
			// MessageFormat.parse throws when the literal parts do not match. Fields 0 to 4 stop
			// at the next comma, field 5 stops at the opening parenthesis, and field 6 takes
			// everything up to ")]?", so commas inside the parameters are left for the parameter
			// formatter to split.
			Object[] values = FORMAT.parse(stringMessage);
	
			int             sequenceID     = Integer.parseInt(values[0].toString().trim());
			int      sourceID       = Integer.parseInt(values[1].toString().trim());
			int      destinationID  = Integer.parseInt(values[2].toString().trim());
			GECPType        type           = GECPType.valueOf(values[3].toString().trim());
			GECPMode        mode           = GECPMode.forValue(values[4].toString().trim());
			GECPCode        code           = GECPCode.forValue(Integer.parseInt(values[5].toString().trim()));
			List<MessageParameter> parameters     = GECPMessageParameterFormatter.fromString(values[6].toString().trim());
			
			GECPMessage gecpMessage = new GECPMessage();
			gecpMessage.setSequenceID(sequenceID);
			gecpMessage.setSourceID(sourceID);
			gecpMessage.setDestinationID(destinationID);
			gecpMessage.setType(type);
			gecpMessage.setMode(mode);
			gecpMessage.setCode(code);
			gecpMessage.setParameters(parameters);
			
			return gecpMessage;
		}
		catch (Throwable e) {
			throw new DeviceAPIException(String.format("error parsing '%s' : %s", stringMessage, e.getMessage()));
		}
	}
	
	/**
	 * Returns true whenever the text parses as ?[...]?, with no check of the fields inside, so a
	 * true result does not guarantee that fromString will succeed.
	 */
	public static boolean isValid(String stringMessage) {
		boolean valid = false;
		
		try {
			
			FORMAT_VALIDATION.parse(stringMessage);
			valid = true;
			
		}
		catch (Throwable e) {
		}
		
		return valid;
	}
}
