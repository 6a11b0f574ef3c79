/*
 * Sends a progress response to a stored request, carrying the description parameter and the step
 * counters. UpdateExecutor sets the request and the steps before calling execute. Without a
 * request, execute throws. There is nothing to undo, so rollback does nothing.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendReportAction extends ExecutableAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendReportAction.class);
    public static final String DESCRIPTION_KEY = "description";
    private DeviceMessage request;
    /**
     * These default to step 1 of 1 when the setters are not called.
     */
    private int currentStep = 1;
    private int numberOfSteps = 1;

    public void checkParameters() throws ActionException {

        LOGGER.info("check parameters for send report action : {}", parameters);

        String description = parameters.get(DESCRIPTION_KEY);

        if (description == null) {
            throw new ActionException(DESCRIPTION_KEY + " entry is missing in parameters");
        }
    }

    public void execute() throws ActionException {
        LOGGER.info("send report : {}", parameters);
        checkParameters();
        String description = parameters.get(DESCRIPTION_KEY);

        // The request is checked after the parameters, so a missing description is reported first.
        if (this.request == null) {
            throw new ActionException("request is null : build response impossible");
        }

        DeviceMessage response = MessageHelper.createResponse(request);
        response.setCurrentStep(currentStep);
        response.setNumberOfSteps(numberOfSteps);

        response.getValues().put(DESCRIPTION_KEY, description);
        try {
            // A send failure becomes ActionException. Inside UpdateExecutor, a failed report
            // therefore aborts the update and starts the rollback.
            GatewayManager.getInstance().getSenderImpl().sendMessage(response);
        } catch (Throwable e) {
            throw new ActionException(e);
        }
    }

    public void rollback(Map<String, String> parameters) {

    }

    public void setRequest(DeviceMessage request) {
        this.request = request;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public void setNumberOfSteps(int numberOfSteps) {
        this.numberOfSteps = numberOfSteps;
    }

}
