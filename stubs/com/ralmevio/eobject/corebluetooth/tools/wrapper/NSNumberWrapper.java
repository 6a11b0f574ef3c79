package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Reads an Objective-C NSNumber.
 */
public class NSNumberWrapper {

	private final Proxy proxy;

	public NSNumberWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	@SuppressWarnings("unchecked")
	public boolean getBoolean() {
		return (Boolean) ValueProxy.of(proxy);
	}
}
