package com.ralmevio.eobject.corebluetooth.tools.wrapper;

import ca.weblite.objc.Client;
import ca.weblite.objc.Proxy;
import com.sun.jna.Pointer;

/**
 * Stand-in for the CoreBluetooth wrapper of macOS (the maker's, not served): only the members the
 * device library calls. An Objective-C object of the advertisement data; here it holds its Java value.
 */
class ValueProxy extends Proxy {

	final Object value;

	ValueProxy(Object value) {
		super((Client) null, (Pointer) null);
		this.value = value;
	}

	static Object of(Proxy proxy) {
		return ((ValueProxy) proxy).value;
	}
}
