package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Status of the component
 * 	
 * 0: No module connected
 * 1: Module connected and running on firmware
 * 2: Module connected and running on DFU mode	
 */
public enum ComponentStatus {

	MISSING_MODULE(0),		
	RUNNING_FIRMWARE(1),
	DFU_MODE(2);
	
	private int value;
	ComponentStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Only 0, 1 and 2 are mapped; any other status number returns null instead of MISSING_MODULE.
	 */
	public static ComponentStatus forValue(int value) {
		for(ComponentStatus item: ComponentStatus.values()) {
			if(item.value == value) {
				return item;
			}
		}
		return null;
	}
}
