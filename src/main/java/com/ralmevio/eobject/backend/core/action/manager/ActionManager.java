/*
 * Maps between action names and action implementations using the MappingAction table.
 * getActionImpl goes from a name to a fresh instance, and getName goes from an instance back to
 * its name. Both scan the enum in declaration order and throw ActionException when nothing
 * matches.
 */
package com.ralmevio.eobject.backend.core.action.manager;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActionManager.class);

	public ExecutableAction getActionImpl(String actionName) throws ActionException {
		for (MappingAction ma : MappingAction.values()) {
			if (ma.getActionName().equals(actionName)) {
				try {
					// Loads the class by its stored name through the context class loader and
					// builds a new instance with its no-argument constructor. Any failure,
					// including a class that is not an ExecutableAction, is wrapped in
					// ActionException.
					return (ExecutableAction) Thread.currentThread().getContextClassLoader().loadClass(ma.getActionClass()).newInstance();
				} catch (Throwable e) {
					throw new ActionException("can not instanciate action " + actionName, e);
				}
			}
		}
		throw new ActionException("implementation not found of actionName=" + actionName);
	}
	
	public String getName(ExecutableAction executableAction) throws ActionException {
		for (MappingAction ma : MappingAction.values()) {
			if (ma.getActionClass().equals(executableAction.getClass().getCanonicalName())) {
				return ma.getActionName();
			}
		}
		throw new ActionException("no actionName found for className=" + executableAction.getClass().getCanonicalName());
	}

}
