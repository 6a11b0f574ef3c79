/*
 * Accepts watchdog connections on the port configured as watchDogListener.port and gives each
 * accepted socket to a new WatchDogCom thread. The constructor binds the server socket, so it
 * throws IOException if the port cannot be bound. run keeps accepting until stop closes the
 * socket.
 */
package com.ralmevio.eobject.backend.core.watchdog;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDogListener implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WatchDogListener.class);
    
    private ServerSocket serverSocket;

    public WatchDogListener() throws IOException {
       serverSocket = new ServerSocket(ConfigurationManager.getInstance().getInt("watchDogListener.port"));
    }
    
    @Override
    public void run() {
        // The outer loop resumes accepting after an I/O error while the socket is still open, so a
        // single failed accept does not end the listener.
        while(true) {
            try {
                while(true) {
                    Socket client = serverSocket.accept();
                    new Thread(new WatchDogCom(client)).start();
                }
            } catch (IOException e) {
                LOGGER.warn("following exception was thrown", e);
                // the socket was closed by stop(): end the listener
                if(serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

	/**
	 * Closing the socket makes the blocked accept throw, and run then returns because the socket
	 * reports closed.
	 */
	public void stop() throws IOException {
		if(serverSocket!=null && !serverSocket.isClosed())
			serverSocket.close();
	}
}
