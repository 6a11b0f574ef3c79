package com.ralmevio.eobject.core.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The type Service.
 */
public class Service implements EObjectEntity, Serializable {
	
	/**
	 * NOTIFICATION_SERVICE_NAME name of the notification implemented service
	 */
	public static final String NOTIFICATION_SERVICE_NAME="notification";
	
	/**
	 * MANAGE_END_DEVICE_SERVICE_NAME
	 */
	public static final String MANAGE_END_DEVICE_SERVICE_NAME="manageEndDeviceService";
	
	/**
	 * MANAGE_ATTRIBUTE_SERVICE_NAME
	 */
	public static final String MANAGE_ATTRIBUTE_SERVICE_NAME="manageAttributeService";
	
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String implementation;
	private String controlURI;
	private String serviceType;
	private String eventSubURI;
	private AbstractDevice device;
	/**
	 * Starts empty, not null, so updateServiceOfActions can loop over it right after construction;
	 * setActions can still replace it with null.
	 */
	private Set<Action> actions = new HashSet<>();
	
	/**
	 * Compares through other.getId(), which gives other a random id if it has none. A service
	 * whose own id is null is never equal to another one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Service other = (Service) obj;
		if (id == null || !id.equals(other.getId())) {
			return false;
		}
		return true;
	}

	/**
	 * Gets actions.
	 *
	 * @return the actions
	 */
	public final Set<Action> getActions() {
		return actions;
	}

	/**
	 * Gets control uri.
	 *
	 * @return the control uri
	 */
	public final String getControlURI() {
		return controlURI;
	}

	/**
	 * Gets description.
	 *
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Gets device.
	 *
	 * @return the device
	 */
	public final AbstractDevice getDevice() {
		return device;
	}

	/**
	 * Gets event sub uri.
	 *
	 * @return the event sub uri
	 */
	public final String getEventSubURI() {
		return eventSubURI;
	}

	/**
	 * On first read a missing id gets a random UUID and keeps it. Calling this getter changes the
	 * object, and two unsaved services never share an id.
	 */
	@Override
	public final String getId() {
		if(id == null) {
			id = UUID.randomUUID().toString();
		}
		return id;
	}

	/**
	 * Gets implementation.
	 *
	 * @return the implementation
	 */
	public final String getImplementation() {
		return implementation;
	}

	/**
	 * Gets name.
	 *
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Gets service type.
	 *
	 * @return the service type
	 */
	public final String getServiceType() {
		return serviceType;
	}
	
	/**
	 * With a null id this returns the identity hash, which stays the same for this object until an
	 * id is set or getId has been called; after that the hash follows the id.
	 */
	@Override
	public int hashCode() {
		return id==null?System.identityHashCode(this):id.hashCode();
	}

	/**
	 * Sets actions.
	 *
	 * @param actions the actions
	 */
	public final void setActions(Set<Action> actions) {
		this.actions = actions;
	}

	/**
	 * Sets control uri.
	 *
	 * @param controlURI the control uri
	 */
	public final void setControlURI(String controlURI) {
		this.controlURI = controlURI;
	}

	/**
	 * Sets description.
	 *
	 * @param description the description
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets device.
	 *
	 * @param device the device
	 */
	public final void setDevice(AbstractDevice device) {
		this.device = device;
	}

	/**
	 * Sets event sub uri.
	 *
	 * @param eventSubURI the event sub uri
	 */
	public final void setEventSubURI(String eventSubURI) {
		this.eventSubURI = eventSubURI;
	}

	/**
	 * Sets service id.
	 *
	 * @param id the id
	 */
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * Sets implementation.
	 *
	 * @param implementation the implementation
	 */
	public final void setImplementation(String implementation) {
		this.implementation = implementation;
	}

	/**
	 * Sets name.
	 *
	 * @param name the name
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets service type.
	 *
	 * @param serviceType the service type
	 */
	public final void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Reads the field directly, so a null id prints as null and no UUID is assigned.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Service [id=").append(id).append(", serviceType=").append(serviceType)
				.append(", name=").append(name).append(", description=").append(description)
				.append(", controlURI=").append(controlURI).append(", eventSubURI=").append(eventSubURI)
				.append("]");
		return builder.toString();
	}
	
	/**
	 * Update service of actions.
	 */
	public void updateServiceOfActions() {
		// service id should not be null
		if(id == null) {
			id = UUID.randomUUID().toString();
		}
		// Points every action back at this service, which now has a non-null id.
		for (Action action : actions) {
			action.setService(this);
		}
	}
}
