package com.ralmevio.eobject.device.api;

/**
 * Level of a message; failed messages are queued per level.
 */
public enum MessageLevel {
	/**
	 * New messages and responses start at INFO.
	 */
	INFO, FATAL
}
