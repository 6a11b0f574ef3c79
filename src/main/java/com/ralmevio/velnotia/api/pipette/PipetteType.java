/*
 * Maps each supported pipette type to the fully qualified name of the service class that handles
 * it; MF_BUTTON and PIPETMAN share one implementation.
 */
package com.ralmevio.velnotia.api.pipette;

public enum PipetteType {
	
	MF_BUTTON("com.ralmevio.velnotia.api.services.PipetteDataServiceImpl"),
	PIPETMAN("com.ralmevio.velnotia.api.services.PipetteDataServiceImpl"),
	ALBY("com.ralmevio.velnotia.api.services.AlbyDataServiceImpl");

	private String implementation;

	
	private PipetteType(String impl) {
		this.implementation = impl;
	}

	public String getImplementation() {
		return implementation;
	}
	
	/**
	 * Exact, case-sensitive match on the constant name; any other string, including null, yields
	 * null instead of the exception valueOf would throw.
	 */
	public static PipetteType getPipetteType(String type) {
		PipetteType pipetteType = null;
		if(MF_BUTTON.name().equals(type)) {
			pipetteType = MF_BUTTON;
		}
		else if(PIPETMAN.name().equals(type)) {
			pipetteType = PIPETMAN;
		}
		else if(ALBY.name().equals(type)) {
			pipetteType = ALBY;
		}
		return pipetteType;
	}
}
