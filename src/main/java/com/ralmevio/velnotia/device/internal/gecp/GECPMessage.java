/*
 * Mutable holder for one GECP message: its sequence, source and destination ids, type, mode, code
 * and parameter list. A new message starts with mode and code DEFAULT and an empty parameter list.
 * Its type is null and both ids are 0 until set.
 */
package com.ralmevio.velnotia.device.internal.gecp;

import java.util.ArrayList;
import java.util.List;

public class GECPMessage {

	private int sequenceID;
	private int sourceID;
	private int destinationID;
	private GECPType type;
	private GECPMode mode;
	private GECPCode code;
	/**
	 * getParameters hands out this list itself, so adding to the returned list changes the
	 * message. setParameters replaces it with whatever is passed, null included.
	 */
	private List<MessageParameter> parameters;
	
	public GECPMessage() {
		// Math.random() is in [0,1), so the scaled value is in [0,999) and the cast gives 0..998,
		// then 1..999. For example, 0.5 gives 499.5, which truncates to 499 and becomes 500.
		sequenceID = (int) (999 * Math.random()) + 1;
		mode = GECPMode.DEFAULT;
		code = GECPCode.DEFAULT;
		parameters = new ArrayList<>();
	}
	
	public int getSequenceID() {
		return sequenceID;
	}

	public void setSequenceID(int sequenceID) {
		this.sequenceID = sequenceID;
	}

	public int getSourceID() {
		return sourceID;
	}

	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public int getDestinationID() {
		return destinationID;
	}

	public void setDestinationID(int destinationID) {
		this.destinationID = destinationID;
	}

	public GECPType getType() {
		return type;
	}

	public void setType(GECPType type) {
		this.type = type;
	}

	public GECPMode getMode() {
		return mode;
	}

	public void setMode(GECPMode mode) {
		this.mode = mode;
	}

	public GECPCode getCode() {
		return code;
	}

	public void setCode(GECPCode code) {
		this.code = code;
	}

	public List<MessageParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<MessageParameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public String toString() {
		return "GECPMessage [sequenceID=" + sequenceID + ", sourceID=" + sourceID + ", destinationID=" + destinationID
				+ ", type=" + type + ", mode=" + mode + ", code=" + code + ", parameters=" + parameters + "]";
	}

}
