/*
 * Serves one watchdog client connection on its own thread. It reads newline-terminated commands
 * and answers each with OK without interpreting it, until the peer ends the stream or a read
 * fails.
 */
package com.ralmevio.eobject.backend.core.watchdog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDogCom implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(WatchDogCom.class);
    
    private Socket socketClient;

    public WatchDogCom(Socket socket) {
        this.socketClient = socket;
    }

    @Override
    public void run() {
        DataInputStream dis;
        try {
            dis = new DataInputStream(socketClient.getInputStream());
            String command;
            // readLine returns null at end of stream, which ends the loop and the thread.
            while ((command = dis.readLine()) != null) {
                LOGGER.debug("receive command : {}", command);
                treatCommand(command);
            }
        } catch (IOException e) {
            LOGGER.warn("error in reading in inputStream of clientAgent");
        }
    }

    /**
     * The command text is ignored, and every line gets one "OK\n" reply that is flushed at once so
     * the client is not left waiting on buffered output.
     */
    private void treatCommand(String command) throws IOException {
    	//we always respond ok
    	socketClient.getOutputStream().write("OK\n".getBytes());
    	socketClient.getOutputStream().flush();
    }

}
