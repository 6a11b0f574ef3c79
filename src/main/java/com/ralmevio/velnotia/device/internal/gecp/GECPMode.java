/*
 * Message modes, each tied to the text used for it. DEFAULT is stored as "0".
 */
package com.ralmevio.velnotia.device.internal.gecp;

public enum GECPMode {
	DEFAULT("0"),
	SYN("SYN"),
	ASYN("ASYN"),
	IMD("IMD");
	
	private String value;
	
	private GECPMode(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Matches by exact, case-sensitive text and returns null for unknown text or null input.
	 */
	public static GECPMode forValue(String value) {
		GECPMode result = null;
		for(GECPMode item: values()) 
			if(item.value.equals(value))
				return item;
		
		return result;
	}
}
