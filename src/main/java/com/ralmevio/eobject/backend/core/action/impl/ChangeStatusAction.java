/*
 * Sets the gateway status through EObjectServiceCaller to the status parameter. That parameter
 * must name ACTIVE or UPGRADING exactly. With rollback on, ACTIVE is recorded as the status to
 * restore, and rollback runs execute again with it.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.eobjectservice.EObjectServiceCaller;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeStatusAction extends ExecutableAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(ChangeStatusAction.class);
	private static final String STATUS_KEY = "status";

	public void checkParameters() throws ActionException {

		LOGGER.info("check parameters for change status action : {}", parameters);

		String status = parameters.get(STATUS_KEY);

		if (status == null) {
			throw new ActionException(STATUS_KEY + " entry is missing in parameters");
		}

		List<DeviceStatus> allowedStatus = Arrays.asList(DeviceStatus.ACTIVE, DeviceStatus.UPGRADING);

		// valueOf is case-sensitive and throws for an unknown name, so "active" fails. The catch
		// also swallows the "not allowed" ActionException thrown just above, so an unknown name
		// and a disallowed status both end with the "is invalid" message.
		try {
			if (!allowedStatus.contains(DeviceStatus.valueOf(status))) {
				throw new ActionException("current status is " + status + ", expected are " + allowedStatus);
			}
		} catch (Throwable e) {
			LOGGER.warn("following exception was thrown", e);
			throw new ActionException("status " + status + " is invalid, one of following status is expected " + allowedStatus);
		}
	}

	public void execute() throws ActionException {
		LOGGER.info("change status : {}", parameters);
		checkParameters();
		String status = parameters.get(STATUS_KEY);
		try {
			// The previous status is fixed at ACTIVE and not read from the gateway, so a rollback
			// of this action always sets ACTIVE.
			DeviceStatus previousStatus = DeviceStatus.ACTIVE; // default status
			DeviceStatus newStatus = DeviceStatus.valueOf(status);
			EObjectServiceCaller.updateGatewayStatus(newStatus);
			if (rollback) {
				rollbackParameters.put(STATUS_KEY, String.valueOf(previousStatus));
			}
		} catch (Throwable e) {
			throw new ActionException(e);
		}
	}

	/**
	 * The recorded parameters are merged in and execute runs again. Any failure is only logged.
	 */
	public void rollback(Map<String, String> parameters) {
		this.parameters.putAll(parameters);
		try {
			execute();
		} catch (ActionException e) {
			LOGGER.warn("following exception was thrown", e);
		}
	}
}
