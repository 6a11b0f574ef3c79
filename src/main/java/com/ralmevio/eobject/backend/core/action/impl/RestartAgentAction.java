/*
 * Starts the named system service by running "service <name> start" through ProcessExecutor.
 * execute has no normal return: if the command comes back, it throws with the exit value and both
 * output streams. The catch then wraps that, or any earlier failure, in ActionException.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.tools.ProcessExecutor;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartAgentAction extends ExecutableAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(RestartAgentAction.class);
	public static final String SERVICE_NAME_KEY = "service-name";

	public void checkParameters() throws ActionException {
		LOGGER.info("check parameters for restart agent action {}", parameters);
		String serviceName = parameters.get(SERVICE_NAME_KEY);

		if (serviceName == null) {
			throw new ActionException(SERVICE_NAME_KEY + " entry is missing in parameters");
		}
	}

	/**
	 * execute does not call checkParameters, so a missing service-name runs "service null start".
	 * It relies on the caller having validated first, as the UpdateExecutor constructor does, or
	 * having set the entry itself, as ChangeCurrentVersionAction.rollback does.
	 */
	public void execute() throws ActionException {
		LOGGER.info("restart agent");
		String serviceName = parameters.get(SERVICE_NAME_KEY);
		try {
			ProcessExecutor p = new ProcessExecutor("service " + serviceName + " start");
			p.execute();
			// reaching this point means the agent was not replaced by the restarted service
			throw new RuntimeException("restart agent failed : exitValue=" + p.getExitValue() + "; streamReader="
					+ p.getStreamReaderContent() + "; errorStreamReader=" + p.getErrorStreamReaderContent());
		} catch (Throwable e) {
			// This catch also takes the RuntimeException thrown just above, so the caller always
			// sees ActionException with the process details in its cause.
			throw new ActionException("restart agent failed", e);
		}
	}

	public void rollback(Map<String, String> parameters) {

	}
}
