/*
 * Describes two component kinds, each with a numeric id, a checksum address and an offset;
 * forValue finds a kind by id and returns null for any other id.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum ComponentType {

	USB(1, 5576, 4),		
	/**
	 * Both kinds share an offset of 4; BLE has -1 where USB has 5576 as its checksum address.
	 */
	BLE(2, -1, 4);
	
	private int value;
	private int checksumAddress;
	private int offset;
	ComponentType(int value, int checksumAddress, int offset) {
		this.value = value;
		this.checksumAddress = checksumAddress;
		this.offset = offset;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return the checksumAddress
	 */
	public int getChecksumAddress() {
		return checksumAddress;
	}
	
	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}
	
	public static ComponentType forValue(int value) {
		for(ComponentType item: ComponentType.values()) {
			if(item.value == value) {
				return item;
			}
		}
		return null;
	}
}
