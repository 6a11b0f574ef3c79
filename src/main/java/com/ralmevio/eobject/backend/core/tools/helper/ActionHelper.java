package com.ralmevio.eobject.backend.core.tools.helper;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.action.manager.ActionManager;
import com.ralmevio.eobject.backend.core.update.Parameter;
import com.ralmevio.eobject.backend.core.update.SoftwareUpdate;
import com.ralmevio.eobject.backend.core.update.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ActionHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(ActionHelper.class);
	/**
	 * One shared ActionManager resolves names to implementations in both directions, so getTask
	 * and getExecutableAction stay symmetric.
	 */
	private static final ActionManager actionManager = new ActionManager();
	
	/**
	 * Transforms an {@link ExecutableAction} into a {@link Task} object that can be serialized to XML with JAXB for example
	 * @param executableAction : the {@link ExecutableAction} to transform
	 * @return the {@link Task} equivalent of the {@link ExecutableAction}
	 * @throws ActionException : if the {@link ExecutableAction} can't be transformed into {@link Task}
	 */
	public static Task getTask(ExecutableAction executableAction) throws ActionException{
		Task task = new Task();
		task.setName(actionManager.getName(executableAction));
		// Each parameter entry becomes its own Parameter; an empty map yields a task with no
		// parameters.
		for (Map.Entry<String, String> entry : executableAction.getParameters().entrySet()) {
			Parameter p = new Parameter();
			p.setName(entry.getKey());
			p.setValue(entry.getValue());
			task.getParameters().add(p);
		}
		task.setRollback(executableAction.isRollback());
		return task;
	}
	
	/**
	 * Transforms an {@link Task} into a {@link ExecutableAction} object that can be executed
	 * @param task : the {@link Task} to transform
	 * @return the {@link ExecutableAction} equivalent of the {@link Task}
	 * @throws ActionException : if the {@link Task} can't be transformed into {@link ExecutableAction}
	 */
	public static ExecutableAction getExecutableAction(Task task) throws ActionException{
		ExecutableAction executableAction;
		executableAction = actionManager.getActionImpl(task.getName());
		for (Parameter p : task.getParameters()) {
			// Duplicate parameter names overwrite earlier values, so the last one in the task
			// wins.
			executableAction.getParameters().put(p.getName(), p.getValue());
		}
		executableAction.setRollback(task.isRollback());
		return executableAction;
	}
	
	/**
	 * Saves the list of {@link ExecutableAction} as a {@link SoftwareUpdate} XML file (containing list of {@link Task}) in a directory
	 * @param actions : the list of {@link ExecutableAction} to save
	 * @param directory : the parent folder of the {@link SoftwareUpdate} XML file where the list of actions will be saved
	 * @param fileName : the name of the {@link SoftwareUpdate} XML file where the list of actions will be saved
	 */
	public static void saveActions(List<ExecutableAction> actions, String directory, String fileName){
		SoftwareUpdate softwareUpdate = new SoftwareUpdate();
		// An action that cannot be converted is logged and skipped, so the saved file may hold
		// fewer tasks than the list.
		for (ExecutableAction ea : actions) {
			try {
				softwareUpdate.getTasks().add(ActionHelper.getTask(ea));
			} catch (ActionException e) {
				LOGGER.warn("following exception was thrown", e);
			}
		}
		// Marshalling errors are only logged; the caller cannot tell whether the file was written.
		try {
			JAXBContext jc = JAXBContext.newInstance(SoftwareUpdate.class);
			jc.createMarshaller().marshal(softwareUpdate, new File(directory, fileName));
		} catch (JAXBException e) {
			LOGGER.warn("following exception was thrown", e);
		}
	}
	
	/**
	 * Loads a list of {@link ExecutableAction} from a {@link SoftwareUpdate} XML file (containing list of {@link Task}) saved in a directory
	 * @param directory : the parent folder of the {@link SoftwareUpdate} XML file where the list of actions is saved
	 * @param fileName : the name of the {@link SoftwareUpdate} XML file where the list of actions is saved
	 */
	public static List<ExecutableAction> loadActions(String directory, String fileName){
		List<ExecutableAction> result = new ArrayList<ExecutableAction>();
		// A missing file gives an empty list rather than an error; unreadable XML also ends with
		// whatever was collected, here empty.
		if(new File(directory, fileName).exists()){
			try {
				JAXBContext jc = JAXBContext.newInstance(SoftwareUpdate.class);
				Unmarshaller um = jc.createUnmarshaller();
				SoftwareUpdate softwareUpdate = (SoftwareUpdate) um.unmarshal(new File(directory, fileName));
				
				for (Task task : softwareUpdate.getTasks()) {
					// Tasks whose name cannot be resolved are logged and dropped, keeping the rest
					// of the list loadable.
					try {
						result.add(getExecutableAction(task));
					} catch (ActionException e) {
						LOGGER.warn("following exception was thrown", e);
					}
				}
			} catch (JAXBException e) {
				LOGGER.warn("following exception was thrown", e);
			}
		}
		return result;
	}
}
