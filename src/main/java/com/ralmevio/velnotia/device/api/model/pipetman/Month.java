/*
 * Twelve month constants in calendar order, so ordinal() runs from 0 for JAN to 11 for DEC.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum Month {
	JAN,
	FEB,
	MAR,
	APR,
	MAY,
	JUN,
	JUL,
	AUG,
	SEP,
	OCT,
	NOV,
	DEC
}
