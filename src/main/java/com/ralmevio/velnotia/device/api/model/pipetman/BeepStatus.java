/*
 * Maps the codes "0" and "1" to the beep being off or on; forValue returns null for any other
 * string, including null.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum BeepStatus {

	DEACTIVATED("0"),		
	ACTIVATED("1");
	
	private String value;
	BeepStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static BeepStatus forValue(String value) {
		for(BeepStatus item: BeepStatus.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
