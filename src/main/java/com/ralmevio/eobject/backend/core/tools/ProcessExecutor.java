/*
 * Runs an external command and waits for it to finish. While it runs, two reader threads collect
 * its standard output and standard error, and afterwards the exit code is kept. execute has to be
 * called before the getters, which only report what that run produced.
 */
package com.ralmevio.eobject.backend.core.tools;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessExecutor.class);

    private ProcessInputStreamReader errorStreamReader;

    private int exitValue;

    private ProcessInputStreamReader streamReader;

    private String scriptName;

    public ProcessExecutor(String scriptName) {
        this.scriptName = scriptName;
    }

    public void execute() throws InterruptedException, IOException {
        Runtime r = Runtime.getRuntime();
        LOGGER.debug("executing command : {}", scriptName);
        // Runtime.exec(String) splits the command on whitespace and starts it directly, with no
        // shell involved.
        Process p = r.exec(scriptName);
        // Closing the child's standard input right away gives it end-of-input if it tries to read.
        p.getOutputStream().close();
        streamReader = new ProcessInputStreamReader(p.getInputStream());
        // Reading both streams at the same time keeps the child from blocking on a full pipe
        // before waitFor can return.
        Thread streamThread = new Thread(streamReader);
        streamThread.start();
        errorStreamReader = new ProcessInputStreamReader(p.getErrorStream());
        Thread errorStreamThread = new Thread(errorStreamReader);
        errorStreamThread.start();

        exitValue = p.waitFor();
        // Joining after waitFor ensures the readers have reached end-of-stream, so the collected
        // content is complete.
        streamThread.join();
        errorStreamThread.join();
        LOGGER.debug("execution of command '{}' returned exitValue {}", scriptName, exitValue);
        p.destroy();
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getStreamReaderContent() {
        // Content is complete, since the reader threads are joined after waitFor.
        // Null before execute.
        return streamReader.getContent();
    }

    public String getErrorStreamReaderContent() {
        return errorStreamReader.getContent();
    }
}
