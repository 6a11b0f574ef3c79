package com.ralmevio.velnotia.device.api.model.pipetman;

/**
 * Model of a pipette: its type and its maximum volume.
 */
public class PipetteModel {

	private PipetteModelType type;
	/**
	 * There is no equals or hashCode, so models compare by identity.
	 */
	private int volume;

	public PipetteModelType getType() {
		return type;
	}

	public void setType(PipetteModelType type) {
		this.type = type;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	@Override
	public String toString() {
		return "PipetteModel [type=" + type + ", volume=" + volume + "]";
	}
}
