/*
 * Encodes message parameters as comma-separated text. Binary parameters are written as base64
 * wrapped in [< and >], and string parameters are written raw. Decoding splits on commas and tries
 * each item as the binary form first, falling back to a string parameter.
 */
package com.ralmevio.velnotia.device.internal.tools.formatter;

import com.google.common.io.BaseEncoding;
import com.ralmevio.velnotia.device.internal.gecp.DataParameter;
import com.ralmevio.velnotia.device.internal.gecp.MessageParameter;
import com.ralmevio.velnotia.device.internal.gecp.ParameterType;
import com.ralmevio.velnotia.device.internal.gecp.StringParameter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GECPMessageParameterFormatter {

	private static final String           BIN_START_TAG = "[<";
	private static final String           BIN_END_TAG   = ">]";
	private static final MessageFormat BIN_FORMAT    = new MessageFormat(BIN_START_TAG+"{0}"+BIN_END_TAG);

	public static String toString(List<MessageParameter> list) {
		String res = "";

		// An empty list gives an empty string. Later items are each prefixed with a comma, so
		// there is no leading or trailing separator.
		if (!list.isEmpty())
			res = toString(list.get(0));

		for (int i=1; i<list.size(); i++) {
			res += "," + toString(list.get(i));
		}

		return res;
	}

	public static List<MessageParameter> fromString(String msg) {
		List<MessageParameter> list = new ArrayList<MessageParameter>();

		// Splits at every comma. A string parameter that contains a comma therefore comes back as
		// several parameters. An empty input yields a single empty StringParameter, not an empty
		// list.
		String[] items = msg.split(",");

		for (String item : items) {
			list.add(parameterFromString(item));
		}

		return list;
	}

	public static MessageParameter parameterFromString(String logMessageParameter) {

		MessageParameter res;

		// Any item not framed as [<...>], or whose content is not valid base64, is kept whole as a
		// StringParameter. Base64 never contains a comma, so data items survive the split.
		try {
			String base64Text = BIN_FORMAT.parse(logMessageParameter)[0].toString().trim();
			res = new DataParameter(BaseEncoding.base64().decode(base64Text));
		}
		catch (Throwable e) {
			res = new StringParameter(logMessageParameter);
		}

		return res;
	}

	public static String toString(MessageParameter logMessageParameter) {
		// Every parameter that is not DATA is cast to StringParameter.
		return ParameterType.DATA == logMessageParameter.getType() ? 
				BIN_FORMAT.format(new Object[] {BaseEncoding.base64().encode(((DataParameter)logMessageParameter).getData())}) : 
				((StringParameter)logMessageParameter).getData();

	}

}
