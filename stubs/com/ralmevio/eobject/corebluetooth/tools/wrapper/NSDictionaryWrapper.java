package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.Map;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Reads an Objective-C NSDictionary.
 */
public class NSDictionaryWrapper {

	private final Map<Object, Object> map;

	public NSDictionaryWrapper(Map<Object, Object> map) {
		this.map = map;
	}

	public Map<Object, Object> getMap() {
		return map;
	}
}
