/*
 * Rewrites gateway.xml in the target configuration directory with the result of
 * MergeGatewayHelper.merge, applied to the file's current contents. Only target-conf-directory is
 * required. No rollback data is recorded and rollback does nothing, so the file stays merged after
 * an undo.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.tools.helper.MergeGatewayHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeWorkspaceAction extends ExecutableAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(MergeWorkspaceAction.class);
    private static final String TARGET_CONF_DIRECTORY_KEY = "target-conf-directory";

    public void checkParameters() throws ActionException {
        LOGGER.info("check parameters for merge workspace action {}", parameters);
        String targetConfDirectory = parameters.get(TARGET_CONF_DIRECTORY_KEY);

        if (targetConfDirectory == null) {
            throw new ActionException(TARGET_CONF_DIRECTORY_KEY + " entry is missing in parameters");
        }
    }

    public void execute() throws ActionException {
        LOGGER.info("merge workspace {}", parameters);
        checkParameters();
        String targetConfDirectory = parameters.get(TARGET_CONF_DIRECTORY_KEY);
        if (!targetConfDirectory.endsWith("/")) {
            targetConfDirectory = targetConfDirectory + "/";
        }
        try {

            File gatewayFile = new File(targetConfDirectory, "gateway.xml");
            DataInputStream dis = new DataInputStream(new FileInputStream(gatewayFile));
            StringBuilder content = new StringBuilder();

            try {
                String line = "";
                // readLine drops the line terminators and the lines are joined without a
                // separator, so "<a>" then "<b/>" reach the merge as "<a><b/>".
                while ((line = dis.readLine()) != null) {
                    content.append(line);
                }
            } finally {
                dis.close();
            }

            String mergedGateway = MergeGatewayHelper.merge(content.toString());

            // The file is opened for writing only after merge has returned. Because opening
            // truncates it, a merge failure leaves the original file untouched.
            FileOutputStream fos = new FileOutputStream(gatewayFile);
            try {
                // getBytes encodes with the platform default charset.
                fos.write(mergedGateway.getBytes());
            } finally {
                fos.close();
            }
        } catch (Throwable e) {
            // Any failure in reading, merging or writing reaches UpdateExecutor as an
            // ActionException.
            throw new ActionException(e);
        }
    }

    @Override
    public void rollback(Map<String, String> parameters) {

    }
}
