/*
 * Runs a list of update actions in order on its own thread and writes progress to the update
 * workspace directory as it goes. Before each action runs, the list of actions still to run is
 * saved. After a rollback-enabled action succeeds, it is put at the front of a saved rollback
 * list, carrying its rollback parameters. On the first ActionException it writes a marker file,
 * sends a FATAL response to the request, and undoes the saved rollback entries newest first. On
 * either path the workspace is then deleted and the gateway is marked ACTIVE and saved.
 */
package com.ralmevio.eobject.backend.core.action;

import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.action.impl.SendEventAction;
import com.ralmevio.eobject.backend.core.action.impl.SendReportAction;
import com.ralmevio.eobject.backend.core.launch.LaunchAgent;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.tools.helper.ActionHelper;
import com.ralmevio.eobject.backend.core.tools.helper.FileHelper;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateExecutor implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateExecutor.class);
    private List<ExecutableAction> remainingActions = new ArrayList<ExecutableAction>();
    private List<ExecutableAction> rollbackActions = new ArrayList<ExecutableAction>();

    private int currentStep;
    private int numberOfSteps;
    private List<ExecutableAction> executableActions;
    private DeviceMessage request;

    /**
     * Every action's parameters are checked before anything is stored, so one bad parameter throws
     * ActionException and no step runs. The rollback list starts from whatever
     * ActionHelper.loadActions returns for the saved rollback file, so new entries are added in
     * front of those.
     */
    public UpdateExecutor(int currentStep, int numberOfSteps, List<ExecutableAction> executableActions, DeviceMessage request)
            throws ActionException {
        this.currentStep = currentStep;
        this.numberOfSteps = numberOfSteps;
        for (ExecutableAction ea : executableActions) {
            ea.checkParameters();
        }
        this.executableActions = executableActions;
        this.request = request;
        this.remainingActions.addAll(executableActions);
        this.rollbackActions = ActionHelper.loadActions("/opt/e-object-agent/updateWorkSpace", "rollbackUpdate.xml");
    }

    public void run() {
        LOGGER.debug("update start");

        try {

            // Report actions share the request and the step counter, and currentStep advances only
            // after a report. Starting at 1 with two reports, they send steps 1 and 2, and a later
            // failure reports step 3.
            for (ExecutableAction act : this.executableActions) {
                if (act instanceof SendReportAction) {
                    ((SendReportAction) act).setCurrentStep(currentStep);
                    ((SendReportAction) act).setNumberOfSteps(numberOfSteps);
                    ((SendReportAction) act).setRequest(request);
                    currentStep++;
                } else if (act instanceof SendEventAction) {
                    ((SendEventAction) act).setRequest(request);
                }
                // remainingActions began as a copy of executableActions and is consumed in the
                // same order. Dropping the head before execute means the saved file lists only the
                // actions after the one now running.
                this.remainingActions.remove(0);
                ActionHelper.saveActions(remainingActions, "/opt/e-object-agent/updateWorkSpace", "remainingUpdate.xml");

                act.execute();
                // This is reached only after execute returns without throwing. The action's own
                // parameters are replaced by its rollback parameters, and inserting at index 0
                // keeps the saved rollback list newest first.
                if (act.isRollback()) {
                    act.setParameters(act.getRollbackParameters());
                    this.rollbackActions.add(0, act);
                    ActionHelper.saveActions(rollbackActions, "/opt/e-object-agent/updateWorkSpace", "rollbackUpdate.xml");
                }
            }

        } catch (ActionException e) {

            LOGGER.warn("following exception was thrown", e);
            LOGGER.debug("run rollback action");

            // The marker records on disk that a rollback has begun. A failure to create it is
            // ignored, so rollback still proceeds.
            File rollbackStarted = new File("/opt/e-object-agent/updateWorkSpace", "rollback-started");
            try {
                rollbackStarted.createNewFile();
            } catch (IOException e1) {
                // the marker file is best effort only
            }

            // The error response uses the step counter as advanced by the reports sent so far, and
            // it is sent before any rollback work.
            DeviceMessage response = MessageHelper.createResponse(request);
            response.setCurrentStep(currentStep);
            response.setNumberOfSteps(numberOfSteps);
            response.setLevel(MessageLevel.FATAL);
            response.getValues().put("error_message", e.toString());
            response.getValues().put("error_code", "500");
            GatewayManager.getInstance().getSenderImpl().sendMessage(response);

            // The rollback entries are read back from the saved file, not from the field, which
            // this local variable shadows.
            List<ExecutableAction> rollbackActions = ActionHelper.loadActions("/opt/e-object-agent/updateWorkSpace",
                    "rollbackUpdate.xml");

            List<ExecutableAction> remainingRollbackActions = new ArrayList<ExecutableAction>(rollbackActions);

            // Each entry is removed and the shrunken list is saved before that entry is undone. An
            // interruption therefore leaves on disk only the entries not yet started. The rollback
            // methods shown here catch their own ActionException, so one failing undo does not
            // stop the rest.
            for (ExecutableAction ea : rollbackActions) {
                remainingRollbackActions.remove(0);
                ActionHelper.saveActions(remainingRollbackActions, "/opt/e-object-agent/updateWorkSpace", "rollbackUpdate.xml");
                ea.rollback(ea.getParameters());
            }
        }

        // Reached on both the success and the rollback path, so the saved lists and the marker are
        // removed either way.
        FileHelper.deleteFile("/opt/e-object-agent/updateWorkSpace");
        LaunchAgent.setCurrentStatus("running");
        GatewayManager.getInstance().getGateway().setStatus(DeviceStatus.ACTIVE);
        GatewayManager.getInstance().saveGateway();
        LOGGER.debug("update finish");
    }
}
