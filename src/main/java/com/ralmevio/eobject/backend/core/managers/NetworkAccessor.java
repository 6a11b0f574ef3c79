/*
 * Single probe that reports whether the network can currently be reached.
 */
package com.ralmevio.eobject.backend.core.managers;

public interface NetworkAccessor {
	
	public boolean tryNetworkAccess();
}
