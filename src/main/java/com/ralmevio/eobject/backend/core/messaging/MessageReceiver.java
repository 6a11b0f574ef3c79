/*
 * Inbound message source that hands received messages to a settable listener.
 */
package com.ralmevio.eobject.backend.core.messaging;

public interface MessageReceiver {

	void init();
	
	void setMessageListener(MessageListener messageListener);
}
