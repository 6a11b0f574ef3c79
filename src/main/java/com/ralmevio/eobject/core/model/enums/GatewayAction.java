package com.ralmevio.eobject.core.model.enums;

/**
 * Enumeration of all gateway actions.
 * 
 *
 */
public enum GatewayAction {

	/**
	 * Each constant carries a readable label. getActionName returns that label, while name() still
	 * returns the constant itself.
	 */
	CHANGE_STATUS("Change status"), UPDATE("Update gateway"), UPGRADE(
			"Upgrade gateway"), REMOVE("Remove gateway"), SEND_ACTION(
			"Send action from gateway"), ADD_TO_COLLECTION(
			"Add gateway to collection");

	/**
	 * Name of this enumeration for readability
	 */
	private String actionName = null;

	/**
	 * Set once per constant. The only reader in this file is getActionName.
	 */
	private GatewayAction(String name) {
		this.actionName = name;
	}

	/**
	 * Getter of {@value #actionName}
	 * 
	 * @return the actionName
	 */
	public String getActionName() {
		return this.actionName;
	}
}
