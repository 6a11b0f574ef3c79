/*
 * Fixed table that links each action name used by ActionManager to the fully qualified name of its
 * implementing class. The class is loaded reflectively, so a misspelled class string fails only
 * when that action is requested.
 */
package com.ralmevio.eobject.backend.core.action.manager;

public enum MappingAction {

	SEND_REPORT("send-report", "com.ralmevio.eobject.backend.core.action.impl.SendReportAction"),

	CHANGE_STATUS("change-status", "com.ralmevio.eobject.backend.core.action.impl.ChangeStatusAction"),

	DOWNLOAD("download", "com.ralmevio.eobject.backend.core.action.impl.DownloadAction"),

	UNCOMPRESS("uncompress", "com.ralmevio.eobject.backend.core.action.impl.UncompressAction"),

	MERGE_WORKSPACE("merge-workspace", "com.ralmevio.eobject.backend.core.action.impl.MergeWorkspaceAction"),

	CHANGE_CURRENT_VERSION("change-current-version", "com.ralmevio.eobject.backend.core.action.impl.ChangeCurrentVersionAction"),

	RESTART_AGENT("restart-agent", "com.ralmevio.eobject.backend.core.action.impl.RestartAgentAction"),

	SEND_EVENT("send-event", "com.ralmevio.eobject.backend.core.action.impl.SendEventAction"),

	UPDATE_EOBJECT_MODEL("update-eobject-model", "com.ralmevio.eobject.backend.core.action.impl.UpdateEObjectModelAction"),

	COPY_DIRECTORY("copy-directory", "com.ralmevio.eobject.backend.core.action.impl.CopyDirectoryAction");

	/**
	 * If two constants shared a name, ActionManager would return the first one in declaration
	 * order.
	 */
	private String actionName;
	/**
	 * Must equal the class's canonical name exactly, since getName compares it against
	 * getCanonicalName.
	 */
	private String actionClass;

	MappingAction(String actionName, String actionClass) {
		this.actionName = actionName;
		this.actionClass = actionClass;
	}

	public String getActionName() {
		return this.actionName;
	}

	public String getActionClass() {
		return this.actionClass;
	}
}
