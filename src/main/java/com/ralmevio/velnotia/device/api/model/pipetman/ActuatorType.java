/*
 * Maps the codes "0" and "1" to actuator kinds; unlike the other lookups here, forValue falls back
 * to UNKNOWN instead of returning null.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum ActuatorType {
	
	MOONS("0"),
	HSI("1"),
	UNKNOWN("");
	
	private String value;
	ActuatorType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ActuatorType forValue(String value) {
		for(ActuatorType item: ActuatorType.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return UNKNOWN;
	}
}
