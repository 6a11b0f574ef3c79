/*
 * Maps the codes "0" and "1" to the service alert being off or on; forValue returns null for any
 * other string.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum ServiceAlertStatus {

	DEACTIVATED("0"),		
	ACTIVATED("1");
	
	private String value;
	ServiceAlertStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ServiceAlertStatus forValue(String value) {
		for(ServiceAlertStatus item: ServiceAlertStatus.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
