/*
 * Parses a comma-separated list of protocol identifiers, three fields per protocol, into a set and
 * drops all-zero placeholder entries.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.ProtocolIdentifier;

import java.util.Collection;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProtocolIdentifiersBuilder {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ProtocolIdentifiersBuilder.class);
	
	public static Collection<ProtocolIdentifier> fromString(final String s) throws DeviceAPIException {
		LOGGER.info("building protocol identifiers from {}", s);
		try {
			final String[] values = s.split(",");
			// A list that does not split into whole triples is rejected; an empty string splits
			// into one element and fails here.
			if ((values.length % 3) != 0) {
				throw new DeviceAPIException("number of arguments is invalid");
			}
			
			// Duplicates collapse as ProtocolIdentifier's equals and hashCode decide, and input
			// order is not kept.
			final Collection<ProtocolIdentifier> protocols = 
				new HashSet<ProtocolIdentifier>();
			ProtocolIdentifier protocol;
			// The fields are position, timestamp, then name. Only the name is trimmed, so "1,100,
			// abc" works but "1, 100,abc" fails in parseInt.
			for (int i = 0; i < values.length; i += 3) {
				protocol = new ProtocolIdentifier();
				protocol.setPosition(Integer.parseInt(values[i]));
				protocol.setTimestamp(Integer.parseInt(values[i + 1]));
				protocol.setName(values[i + 2].trim());
				// The triple 0,0,0 marks an empty slot; it is logged and not returned.
				if (protocol.getPosition() == 0 && protocol.getTimestamp() == 0L
						&& protocol.getName().equals("0")) {
					LOGGER.warn("protocol {} ignored", protocol);
				} else {
					protocols.add(protocol);
				}
			}
			return protocols;
		} catch (final Throwable e) {
			// This also catches the count check above, so that case reads "(s) is an invalid
			// protocol list: number of arguments is invalid".
			throw new DeviceAPIException(String.format(
					"(%s) is an invalid protocol list: %s", s, e.getMessage()));
		}
	}
 
}
