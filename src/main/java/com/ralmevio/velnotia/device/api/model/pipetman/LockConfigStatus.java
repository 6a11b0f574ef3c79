/*
 * Maps the codes "0" and "1" to the configuration being unlocked or locked; forValue returns null
 * for any other string, including null.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum LockConfigStatus {

	UNLOCKED("0"),		
	LOCKED("1");
	
	private String value;
	LockConfigStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static LockConfigStatus forValue(String value) {
		for(LockConfigStatus item: LockConfigStatus.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
