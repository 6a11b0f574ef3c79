/*
 * Maps signed text codes from "-1" to "3" to button kinds; ERROR has its own code "-1", and
 * forValue returns null, not ERROR, for an unrecognised code.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

public enum ButtonType {
	ERROR("-1"),
	NO_BUTTON("0"),
	MAIN_BUTTON("1"),
	MENU_BUTTON("2"),
	ROTARY_BUTTON("3");
	
	private String value;
	ButtonType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ButtonType forValue(String value) {
		for(ButtonType item: ButtonType.values()) {
			if(item.value.equals(value)) {
				return item;
			}
		}
		return null;
	}
}
