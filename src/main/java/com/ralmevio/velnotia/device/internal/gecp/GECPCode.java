/*
 * Lists the numeric GECP status codes and maps an int back to its constant. No constant uses 1.
 */
package com.ralmevio.velnotia.device.internal.gecp;

public enum GECPCode {
	DEFAULT(0),
	ACK(2),
	COMMAND_COMPLETED_SUCCESSFULLY(3),
	DEVICE_BUSY_DUE_TO_OTHER_COMMAND_EXECUTION(4),
	INTERMEDIATE_OR_PERIODIC_DATA_MESSAGE(5),
	ERROR_ON_REQUEST_OR_SEQUENCE_ID(6),
	INVALID_DESTINATION_OR_DEVICE_ID(7),
	INVALID_COMMAND_NAME(8),
	COMMAND_NOT_ALLOWED_IN_THIS_STATE(9),
	RECEIVE_TIMEOUT_ERROR(10),
	INVALID_COMMAND_PARAMETER(11),
	INVALID_OR_MISSING_MESSAGE_START_OR_END_TAGS(12),
	COMMAND_UNEXECUTED_DUE_TO_ERROR(13),
	INVALID_OR_MISSING_COMMAND_START_OR_END_TAGS(14),
	GENERAL_WARNING(15),
	INVALID_OR_MISSING_MESSAGE_PARAMETERS(16),
	COMMAND_ABORTED_AND_FLUSHED_FROM_THE_COMMAND_QUEUE(17),
	WARNING(18);
	
	private int value;
	
	private GECPCode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Scans the constants in declaration order and returns the first one whose value matches, or
	 * null if none does. For example, forValue(4) gives DEVICE_BUSY_DUE_TO_OTHER_COMMAND_EXECUTION
	 * and forValue(1) gives null.
	 */
	public static GECPCode forValue(int value) {
		GECPCode result = null;
		for(GECPCode item: values()) 
			if(item.value == value)
				return item;
		
		return result;
	}
}
