package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Proxy;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Reads an Objective-C NSData.
 */
public class NSDataWrapper {

	private final Proxy proxy;

	public NSDataWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	@SuppressWarnings("unchecked")
	public byte[] getBytes() {
		return (byte[]) ValueProxy.of(proxy);
	}
}
