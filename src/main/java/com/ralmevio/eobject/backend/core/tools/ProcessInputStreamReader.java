/*
 * Reads an input stream one byte at a time into a buffer until end-of-stream, then closes the
 * stream. It is meant to run on its own thread, and getContent returns whatever has been read so
 * far.
 */
package com.ralmevio.eobject.backend.core.tools;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessInputStreamReader implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessInputStreamReader.class);

    private StringBuilder content = new StringBuilder();

    private InputStream is;

    public ProcessInputStreamReader(InputStream is) {
        this.is = is;
    }

    @Override
    public void run() {
        try {
            int intRead;
            while (-1 != (intRead = is.read())) {
                // Each byte is cast straight to a char, so it becomes one character with a value
                // from 0 to 255, and no charset decoding takes place.
                content.append((char) intRead);
            }
        } catch (IOException e) {
        } finally {
            // A read error ends the loop with the content read so far kept; the stream is closed
            // in either case.
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public String getContent() {
        return content.toString();
    }

}
