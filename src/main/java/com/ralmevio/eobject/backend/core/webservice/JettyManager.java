/*
 * Wraps an embedded Jetty server that listens on the jetty.server.port setting and passes every
 * request to WebServiceHandler. Each start call builds and starts a new server, and a background
 * thread then waits on it. stop stops the current server and does nothing if start was never
 * called.
 */
package com.ralmevio.eobject.backend.core.webservice;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;

import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class packaged the JettyServer class into an object which can started and stopped
 */
public final class JettyManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(JettyManager.class);
	
	private Server server;
	
	
	public void start() {
		server = new Server(ConfigurationManager.getInstance().getInt("jetty.server.port"));
		
		 server.setHandler( new WebServiceHandler());
		
        try {
        	server.start();
        	// join blocks until the server stops, so it runs on its own thread and start can
        	// return; an interrupt is logged and rethrown, which ends only that thread.
        	new Thread() {
        		public void run() {
        	        try {
        	        	server.join();
        	        } catch (InterruptedException e) {
        	            LOGGER.warn("an Exception was thrown", e);
        	            throw new RuntimeException(e);
        	        }
        		};
        	}.start();
		} catch (Exception e) {
			// Startup failures, such as a port that is already in use, reach the caller as
			// unchecked exceptions.
			throw new RuntimeException(e);
		}
	}
	
	public void stop() {
		if(server!=null) {
	        try {
				// Errors while stopping are logged and not thrown.
				server.stop();
			} catch (Exception e) {
				LOGGER.warn("following exception was thrown", e);
			}
		}
	}

}
