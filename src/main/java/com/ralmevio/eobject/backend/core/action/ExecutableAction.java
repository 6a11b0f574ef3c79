/*
 * Base type for one step of an update run: parameters are set, checkParameters validates them, and
 * execute performs the step. When rollback is set, an implementation may fill rollbackParameters
 * during execute, so that a runner can later call rollback with them to undo the step.
 */
package com.ralmevio.eobject.backend.core.action;

import com.ralmevio.eobject.backend.core.action.exception.ActionException;

import java.util.HashMap;
import java.util.Map;

public abstract class ExecutableAction {

	protected Map<String, String> parameters = new HashMap<String, String>();
	/**
	 * Filled only by implementations during execute, and only when rollback is true; it starts
	 * empty, so an action that records nothing hands back an empty map.
	 */
	protected Map<String, String> rollbackParameters = new HashMap<String, String>();
	protected boolean rollback;

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setRollback(boolean rollback) {
		this.rollback = rollback;
	}

	public boolean isRollback() {
		return rollback;
	}

	public Map<String, String> getRollbackParameters() {
		return rollbackParameters;
	}

	public abstract void checkParameters() throws ActionException;

	public abstract void execute() throws ActionException;

	public abstract void rollback(Map<String, String> parameters);

}
