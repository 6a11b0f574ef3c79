/*
 * Sends an event message built from a stored request, carrying the "description" entry of the
 * inherited parameters map. setRequest must be called before execute. execute checks the
 * parameters, copies the request's device, service, action and request id into a new message
 * through MessageHelper.createResponse, marks that message as an EVENT and hands it to the
 * gateway's sender. A missing description, a missing request or a sender failure all surface as an
 * ActionException.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendEventAction extends ExecutableAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendEventAction.class);
    public static final String DESCRIPTION_KEY = "description";
    private DeviceMessage request;

    public void checkParameters() throws ActionException {

        LOGGER.info("check parameters for send event action : {}", parameters);

        String description = parameters.get(DESCRIPTION_KEY);

        if (description == null) {
            throw new ActionException(DESCRIPTION_KEY + " entry is missing in parameters");
        }
    }

    public void execute() throws ActionException {
        LOGGER.info("send event : {}", parameters);
        // checkParameters runs again here, so a missing description fails before the request is
        // checked and before any message is built.
        checkParameters();
        String description = parameters.get(DESCRIPTION_KEY);

        if (this.request == null) {
            throw new ActionException("request is null : build event impossible");
        }

        DeviceMessage event = MessageHelper.createResponse(request);
        // createResponse sets the type to RESPONSE, so it has to be overwritten here to mark the
        // message as an event.
        event.setType(MessageType.EVENT);

        event.getValues().put(DESCRIPTION_KEY, description);
        try {
            GatewayManager.getInstance().getSenderImpl().sendMessage(event);
        } catch (Throwable e) {
            throw new ActionException(e);
        }
    }

    public void rollback(Map<String, String> parameters) {

    }

    public void setRequest(DeviceMessage request) {
        this.request = request;
    }

}
