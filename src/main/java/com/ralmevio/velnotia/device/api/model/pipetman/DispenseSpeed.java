/*
 * Six dispense speed levels keyed by the integers 1 to 6; forValue scans the constants and returns
 * null for any other integer, such as 0 or 7.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum DispenseSpeed {

	ONE(1),		
	TWO(2),	
	THREE(3),	
	FOUR(4),
	FIVE(5),
	SIX(6);
	
	private int value;
	DispenseSpeed(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static DispenseSpeed forValue(int value) {
		for(DispenseSpeed item: DispenseSpeed.values()) {
			if(item.value == value) {
				return item;
			}
		}
		return null;
	}
}
