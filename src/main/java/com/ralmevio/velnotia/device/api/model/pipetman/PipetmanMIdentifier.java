/*
 * Pairs a PipetteModel with a firmware version string to identify a Pipetman. equals and hashCode
 * are not overridden, so two identifiers holding the same values are still distinct objects for
 * sets and maps.
 */
package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Identifier of a Pipetman: its model and its firmware version.
 */
public class PipetmanMIdentifier {

	private PipetteModel model;
	private String firmwareVersion;

	public PipetteModel getModel() {
		return model;
	}

	public void setModel(PipetteModel model) {
		this.model = model;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	@Override
	public String toString() {
		return "PipetmanMIdentifier [model=" + model + ", firmwareVersion=" + firmwareVersion + "]";
	}
}
