package com.ralmevio.eobject.ble.remote;

import com.ralmevio.eobject.ble.model.BdAddr;

import pipette.SimulatedPipette;

/**
 * Stand-in for the BGAPI library of the BLED112 dongle (the maker's, not served): only the members the
 * device library calls. A device found by a scan; here a simulated pipette.
 */
public class LEDevice {

	final SimulatedPipette pipette;

	LEDevice(SimulatedPipette pipette) {
		this.pipette = pipette;
	}

	public static LEDevice of(SimulatedPipette pipette) {
		return new LEDevice(pipette);
	}

	public BdAddr getBdAddr() {
		return new BdAddr(pipette.getAddress());
	}

	public String getName() {
		return pipette.getName();
	}

	public boolean isConnectable() {
		return true;
	}

	@Override
	public String toString() {
		return "LEDevice [name=" + getName() + "]";
	}
}
