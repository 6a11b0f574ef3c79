package com.ralmevio.eobject.device.api;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Message exchanged between the platform and a device (gateway or end device).
 */
@XmlRootElement
public class DeviceMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Targeted or sending device
	 */
	private String deviceId;

	/**
	 * Service of the device
	 */
	private String serviceName;

	/**
	 * Action of the service
	 */
	private String actionName;

	/**
	 * Request ID that will be part of the response
	 */
	private String requestId;

	/**
	 * There is no default, so the type is null until set. createResponse sets RESPONSE.
	 */
	private MessageType type;

	/**
	 * These defaults apply to messages built with new and to JSON that lacks the fields, since
	 * Gson uses the no-argument constructor.
	 */
	private MessageLevel level = MessageLevel.INFO;

	private Date date = new Date();

	/**
	 * Valid request time in seconds, -1 or 0 for none
	 */
	private int validityTime;

	/**
	 * Index of the sequence step of this message
	 */
	private int currentStep = 1;

	/**
	 * Total number of messages in the sequence
	 */
	private int numberOfSteps = 1;

	/**
	 * Action parameters or results
	 */
	private Map<String, String> values = new HashMap<String, String>();

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public MessageLevel getLevel() {
		return level;
	}

	public void setLevel(MessageLevel level) {
		this.level = level;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getValidityTime() {
		return validityTime;
	}

	/**
	 * Value is in seconds, and -1 or 0 means no limit. The field starts at 0.
	 */
	public void setValidityTime(int validityTime) {
		this.validityTime = validityTime;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	/**
	 * Steps count from 1, so a lone message is step 1 of 1 by default.
	 */
	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	public int getNumberOfSteps() {
		return numberOfSteps;
	}

	public void setNumberOfSteps(int numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	public Map<String, String> getValues() {
		return values;
	}

	/**
	 * The given map is kept, not a copy, so later changes to it show in the message.
	 */
	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		// validityTime and the step fields are left out of this text.
		return "DeviceMessage [deviceId=" + deviceId + ", serviceName=" + serviceName + ", actionName=" + actionName
				+ ", requestId=" + requestId + ", type=" + type + ", level=" + level + ", date=" + date
				+ ", values=" + values + "]";
	}
}
