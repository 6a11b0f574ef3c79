/*
 * Three measurement kinds, each tied to a fixed numeric id from 1 to 3.
 */
package com.ralmevio.velnotia.api.pipette;

public enum AlbyData {
	
	TEMPERATURE(1),
	HUMIDITY(2), 
	PRESSURE(3);

	private int id;
	
	private AlbyData(int type) {
		this.id = type;
	}

	public int getId() {
		return id;
	}

}
