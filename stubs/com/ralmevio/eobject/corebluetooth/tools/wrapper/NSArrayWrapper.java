package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import java.util.List;
import ca.weblite.objc.Proxy;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. Reads an Objective-C NSArray.
 */
public class NSArrayWrapper {

	private final Proxy proxy;

	public NSArrayWrapper(Proxy proxy) {
		this.proxy = proxy;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList() {
		return (List<Object>) ValueProxy.of(proxy);
	}
}
