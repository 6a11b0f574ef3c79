/*
 * Switches which version directory a symbolic link points to. It removes the link and recreates it
 * toward the target, using shell commands through ProcessExecutor. checkParameters requires four
 * entries and checks two things: that current-version-directory equals the canonical parent of the
 * configured config directory, and that the link path exists. With rollback on, execute records
 * the two directories swapped, so rollback points the link back and then starts the service
 * through RestartAgentAction.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.tools.ProcessExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeCurrentVersionAction extends ExecutableAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeCurrentVersionAction.class);
    private static final String CURRENT_VERSION_DIRECTORY_KEY = "current-version-directory";
    private static final String SERVICE_NAME_KEY = "service-name";
    private static final String SYMBOLIC_LINK_PATH_KEY = "symbolic-link-path";
    private static final String TARGET_VERSION_DIRECTORY_KEY = "target-version-directory";

    public void checkParameters() throws ActionException {
        LOGGER.info("change current version : {}", parameters);
        String targetDirectory = parameters.get(TARGET_VERSION_DIRECTORY_KEY);
        String currentDirectory = parameters.get(CURRENT_VERSION_DIRECTORY_KEY);
        String linkPath = parameters.get(SYMBOLIC_LINK_PATH_KEY);
        String serviceName = parameters.get(SERVICE_NAME_KEY);

        if (targetDirectory == null) {
            throw new ActionException("target-version-directory entry is missing in parameters");
        }

        if (currentDirectory == null) {
            throw new ActionException("current-version-directory entry is missing in parameters");
        }

        if (linkPath == null) {
            throw new ActionException("symbolic-link-path entry is missing in parameters");
        }

        if (serviceName == null) {
            throw new ActionException("service-name entry is missing in parameters");
        }

        try {
            // Only the config directory side is canonicalized; the parameter is compared as
            // written. For a config directory /opt/app/v1/conf, current-version-directory must be
            // /opt/app/v1, and a path written differently that reaches the same directory fails.
            if (!new File(LaunchAgentParams.getConfigDirectory()).getParentFile().getCanonicalFile().equals(new File(currentDirectory))) {
                throw new ActionException("current directory " + currentDirectory + " is unavailable");
            }
        } catch (IOException e) {
            throw new ActionException("current directory " + currentDirectory + " is unavailable", e);
        }

        // The link must be present now, because execute deletes it and creates it again.
        if (!new File(linkPath).exists()) {
            throw new ActionException("symbolic link " + linkPath + " not found");
        }
    }

    public void execute() throws ActionException {
        LOGGER.info("change current version : {}", parameters);
        // execute checks the parameters again, so it still rejects values that changed, or that
        // were merged in by rollback, after construction.
        checkParameters();
        String targetDirectory = parameters.get(TARGET_VERSION_DIRECTORY_KEY);
        String currentDirectory = parameters.get(CURRENT_VERSION_DIRECTORY_KEY);
        String linkPath = parameters.get(SYMBOLIC_LINK_PATH_KEY);
        String serviceName = parameters.get(SERVICE_NAME_KEY);

        try {
            // The old link is deleted before the new one is created. Both commands are plain
            // strings built from the parameters.
            ProcessExecutor deleteLink = new ProcessExecutor("rm -f " + linkPath);
            deleteLink.execute();

            ProcessExecutor createLink = new ProcessExecutor(getCommandCreateLink(targetDirectory, linkPath));
            createLink.execute();

            // Target and current are swapped. With target /opt/app/v2 and current /opt/app/v1, the
            // stored target is v1 and the stored current is v2, so running execute again with them
            // points the link back to v1.
            if (rollback) {
                rollbackParameters.put(TARGET_VERSION_DIRECTORY_KEY, currentDirectory);
                rollbackParameters.put(CURRENT_VERSION_DIRECTORY_KEY, targetDirectory);
                rollbackParameters.put(SYMBOLIC_LINK_PATH_KEY, linkPath);
                rollbackParameters.put(SERVICE_NAME_KEY, serviceName);
            }
        } catch (Throwable e) {
            throw new ActionException("change symbolic link failed", e);
        }
    }

    /**
     * The given parameters are merged over the existing ones and execute runs again, including
     * checkParameters. The swapped current directory must therefore match the config directory's
     * parent at that moment. Any ActionException is logged and not rethrown, including the one
     * RestartAgentAction.execute throws whenever its command returns.
     */
    public void rollback(Map<String, String> parameters) {
        this.parameters.putAll(parameters);
        try {
            execute();
            RestartAgentAction restartAction = new RestartAgentAction();
            restartAction.getParameters().put(SERVICE_NAME_KEY, parameters.get(SERVICE_NAME_KEY));
            restartAction.execute();
        } catch (ActionException e) {
            LOGGER.warn("following exception was thrown", e);
        }
    }

    /**
     * linkValue is the directory the link will point to, and linkPath is where the link is
     * created.
     */
    private String getCommandCreateLink(String linkValue, String linkPath) {
        return "ln -s " + linkValue + " " + linkPath;
    }
}
