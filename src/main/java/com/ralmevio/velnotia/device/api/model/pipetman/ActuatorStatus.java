/*
 * Maps the one-letter codes "S" and "R" to actuator states and back; forValue returns null for any
 * other code, including null.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum ActuatorStatus {

	STOPPED("S"),		
	RUNNING("R");
	
	private String value;
	ActuatorStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ActuatorStatus forValue(String value) {
		for(ActuatorStatus item: ActuatorStatus.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
