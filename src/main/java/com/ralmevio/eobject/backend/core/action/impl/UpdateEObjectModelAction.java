/*
 * Pushes the agent's gateway model to the server in two steps: first the whole gateway as XML,
 * then each simple attribute on its own. An IOException from either call becomes an
 * ActionException, and a failure in the XML step means the attribute step never runs.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.eobjectservice.EObjectServiceCaller;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateEObjectModelAction extends ExecutableAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateEObjectModelAction.class);

	@Override
	public void checkParameters() throws ActionException {
		// nothing to check
	}

	@Override
	public void execute() throws ActionException {
		LOGGER.info("update eobject model");
		try {
			EObjectServiceCaller.updateGatewayWithXML();
			EObjectServiceCaller.updateGatewayAttributes();
		} catch (IOException e) {
			throw new ActionException(e);
		}
	}

	@Override
	public void rollback(Map<String, String> parameters) {
	}

}
