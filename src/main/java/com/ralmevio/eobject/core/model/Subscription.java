package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.SubscriptionStatus;
import com.ralmevio.eobject.device.api.IPaginatedEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The Subscription
 */
public class Subscription implements IPaginatedEntity, Serializable{

	/**
	 * Kept at 1; changing it makes previously serialized subscriptions unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * the subscription id
	 */
	private String id = UUID.randomUUID().toString();

	/* main properties */
	/**
	 * The application profile holding this subscription
	 */
	private ApplicationProfile applicationProfile;

	/**
	 * The action for this subscription
	 */
	private Action action;

	/**
	 * action values
	 */
	private Map<String, String> actionValues = new HashMap<>();

	/**
	 * The subscription status
	 */
	private SubscriptionStatus status;
	
	/**
	 * The subscription duration, -1 by default
	 */
	private int duration = -1;
	 
	/**
	 * The event summary
	 */
	private EventSummary eventSummary;
	
	/* main properties end */
	/* duplication properties */
	/**
	 * The action name
	 */
	private String actionName;
	
	/**
	 * The service name
	 */
	private String serviceName;
	
	/**
	 * The gateway id of the action / service
	 */
	private String gatewayId;
	
	/**
	 * The gateway name of the action / service
	 */
	private String gatewayName;
	/**
	 * The gateway status
	 */
	private String gatewayStatus;
	
	/**
	 * The date
	 */
	private Date date;
	
	/**
	 * the sending date
	 */
	private Date sendingDate;
	
	/**
	 * Identity is the id. It is set to a random UUID at construction, so it is null only after
	 * setId(null).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Subscription other = (Subscription) obj;
		if (id == null || !id.equals(other.getId())) {
			return false;
		}
		return true;
	}

	/**
	 * @return the action
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the actionValues
	 */
	public Map<String, String> getActionValues() {
		return actionValues;
	}

	/**
	 * @return the applicationProfile
	 */
	public ApplicationProfile getApplicationProfile() {
		return applicationProfile;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * @return the eventSummary
	 */
	public EventSummary getEventSummary() {
		return eventSummary;
	}

	/**
	 * @return the gatewayId
	 */
	public String getGatewayId() {
		return gatewayId;
	}

	/**
	 * @return the gatewayName
	 */
	public String getGatewayName() {
		return gatewayName;
	}

	/**
	 * @return the gatewayStatus
	 */
	public String getGatewayStatus() {
		return gatewayStatus;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return the sendingDate
	 */
	public Date getSendingDate() {
		return sendingDate;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return the status
	 */
	public SubscriptionStatus getStatus() {
		return status;
	}

	/**
	 * Hash from id only, in step with equals. Changing the id while the subscription is in a hash
	 * set leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		return id==null? 0:id.hashCode();
	}
	
	/**
	 * Post transient properties.
	 */
	public void postTransientProperties() {
		if (this.action!=null){
			this.actionName = action.getName() ;
			if (action.getService() != null) {
				this.serviceName = action.getService().getName();
				if (action.getService().getDevice()!= null) {
					// The device is copied even when it is not a gateway; only gatewayStatus
					// depends on isGateway.
					this.gatewayId = this.action.getService().getDevice().getId();
					this.gatewayName = this.action.getService().getDevice().getFriendlyName();
					if(this.action.getService().getDevice().isGateway()){
						// Reads getStatus().name() with no null check; a gateway device with no
						// status throws NullPointerException here.
						this.gatewayStatus = this.action.getService().getDevice().getStatus().name();
					}
				}
			}
			
		}
	}

	/**
	 * Pre remove.
	 */
	public void preRemove() {
		// Detaches this subscription from its action's collection before removal. It throws
		// NullPointerException when action is null, and the removal matches by id through equals.
		this.action.getSubscriptions().remove(this);	
	}
	
	/**
	 * @param action the action to set
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * @param actionValues the actionValues to set
	 */
	public void setActionValues(Map<String, String> actionValues) {
		this.actionValues = actionValues;
	}

	/**
	 * @param applicationProfile the applicationProfile to set
	 */
	public void setApplicationProfile(ApplicationProfile applicationProfile) {
		this.applicationProfile = applicationProfile;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
	/**
	 * @param eventSummary the eventSummary to set
	 */
	public void setEventSummary(EventSummary eventSummary) {
		this.eventSummary = eventSummary;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param sendingDate the sendingDate to set
	 */
	public void setSendingDate(Date sendingDate) {
		this.sendingDate = sendingDate;
	}

	/**
	 * set the subscription status
	 * @param status the status to set
	 */
	public void setStatus(SubscriptionStatus status) {
		this.status = status;
	}
	
	/**
	 * Expands the application profile through its own toString. The action and duplicated gateway
	 * fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Subscription [id=").append(id).append(", duration=").append(duration).append(", status=")
				.append(status).append(", profile=").append(applicationProfile).append(", date=")
				.append(date).append(", sendingDate=").append(sendingDate)
				.append("]");
		return builder.toString();
	}
}
