/*
 * Kinds of GECP message, from command to data.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public enum GECPType {
	CMD,
	RSP,
	ACK,
	NAK,
	DBG,
	ERR,
	STATUS,
	DATA;
}
