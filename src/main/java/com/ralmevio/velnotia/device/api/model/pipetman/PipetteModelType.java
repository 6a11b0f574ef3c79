/*
 * Picks a pipette model from the leading characters of a text, with SINGLE as the fallback.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum PipetteModelType {
	BOOT_VELNOTIA ("BOOT_VELNOTIA"),
	SINGLE(""),
	EIGHT_CHANNELS("8X"),
	TWELVE_CHANNELS("12X");

	private String prefix;
	
	PipetteModelType(String prefix){
		this.prefix = prefix;
	}
	
	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	public static PipetteModelType fromString(String text) {
		Set<PipetteModelType> items = new HashSet<PipetteModelType>(Arrays.asList(PipetteModelType.values()));
		// SINGLE is removed, so it is returned only after every other prefix fails; for example
		// "8X..." gives EIGHT_CHANNELS and "ABC" gives SINGLE.
		items.remove(SINGLE);
		for(PipetteModelType item : items) {
			// No remaining prefix starts with another, so HashSet's unordered iteration still
			// finds the one match; a null text throws NullPointerException.
			if(text.startsWith(item.prefix)) {
				return item;
			}
		}
		return SINGLE;
	}
}
