package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.device.api.IPaginatedEntity;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Message to be send to the device
 * 
 * @see EObjectEntity
 * @see IPaginatedEntity
 */
public class Message implements EObjectEntity, IPaginatedEntity, Serializable {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Message id
	 */
	private String id = UUID.randomUUID().toString();

	/**
	 * Request ID that will be part of the response
	 */
	private String requestId;

	/**
	 * Device
	 */
	private AbstractDevice device;

	/**
	 * Requested action
	 */
	private Action action;

	/**
	 * Request date
	 */
	private Date date;

	/**
	 * Request sending date
	 */
	private Date sendingDate;

	/**
	 * Valid request time in seconds
	 */
	private int validityTime;

	/**
	 * Message type
	 */
	private MessageType type;

	/**
	 * Message level
	 */
	private MessageLevel level;

	/**
	 * Index of the sequence step during which this message should be carried out.
	 */
	private int currentStep = 1;

	/**
	 * Total number of messages in the sequence
	 */
	private int numberOfSteps = 1;

	/**
	 * Action parameters related to current message
	 */
	private Set<MessageContent> values = new HashSet<MessageContent>();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Null id never equals another instance; identity is otherwise the id alone.
		if (obj == null || getClass() != obj.getClass() || id == null) {
			return false;
		}
		final Message other = (Message) obj;
		return id.equals(other.getId());
	}

	/**
	 * Get requested action.
	 * 
	 * @return action
	 */
	public final Action getAction() {
		return action;
	}

	/**
	 * Gets the index of the sequence step during which this message should be carried out.
	 * 
	 * @return index of the sequence step during which this message should be carried out
	 */
	public final int getCurrentStep() {
		return currentStep;
	}

	/**
	 * Get request date.
	 * 
	 * @return date
	 */
	public final Date getDate() {
		return date;
	}

	/**
	 * Get device to receive request.
	 * 
	 * @return device
	 */
	public final AbstractDevice getDevice() {
		return device;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getId() {
		return this.id;
	}

	/**
	 * Gets the level of the message among {@link MessageLevel}.
	 * 
	 * @return {@link MessageLevel} of the message.
	 */
	public final MessageLevel getLevel() {
		return level;
	}

	/**
	 * Total number of messages in the sequence.
	 * 
	 * @return total number of messages in the sequence.
	 */
	public final int getNumberOfSteps() {
		return numberOfSteps;
	}

	/**
	 * Gets the request ID that will be part of the response.
	 * 
	 * @return request ID that will be part of the response
	 */
	public final String getRequestId() {
		return requestId;
	}

	/**
	 * Gets the request sending date.
	 * 
	 * @return request sending date
	 */
	public final Date getSendingDate() {
		return sendingDate;
	}

	/**
	 * Gets the message type.
	 * 
	 * @return {@link MessageType} of the message
	 */
	public final MessageType getType() {
		return type;
	}

	/**
	 * Gets the valid request time in seconds.
	 * 
	 * @return valid request time in seconds
	 */
	public final int getValidityTime() {
		return this.validityTime;
	}

	/**
	 * Gets set of action parameters related to current message.
	 * 
	 * @return set of action parameters related to current message
	 */
	public final Set<MessageContent> getValues() {
		return this.values;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Set requested action.
	 * 
	 * @param action
	 *            value for assignment to field
	 */
	public final void setAction(final Action action) {
		this.action = action;
	}

	/**
	 * Sets the index of the sequence step during which this message should be carried out.
	 * 
	 * @param currentStep
	 *            : index of the sequence step during which this message should be carried
	 *            out
	 */
	public final void setCurrentStep(final int currentStep) {
		this.currentStep = currentStep;
	}

	/**
	 * Set request date.
	 * 
	 * @param date
	 *            value for assignment to field
	 */
	public final void setDate(final Date date) {
		this.date = date;
	}

	/**
	 * Set device to receive request.
	 * 
	 * @param device
	 *            the device to set
	 */
	public final void setDevice(final AbstractDevice device) {
		this.device = device;
	}

	/**
	 * Sets the message id.
	 * 
	 * @param id
	 *            the id to set
	 */
	public final void setId(final String id) {
		this.id = id;
	}

	/**
	 * Sets the level of the message among {@link MessageLevel}.
	 * 
	 * @param level
	 *            is the level to set
	 */
	public final void setLevel(final MessageLevel level) {
		this.level = level;
	}

	/**
	 * Sets the total number of messages in the sequence.
	 * 
	 * @param numberOfSteps
	 *            : total number of messages in the sequence
	 */
	public final void setNumberOfSteps(final int numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	/**
	 * Sets the request ID that will be part of the response.
	 * 
	 * @param requestId
	 *            is the request ID that will be part of the response
	 */
	public final void setRequestId(final String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Sets the request sending date.
	 * 
	 * @param sendingDate
	 *            the sending date to set
	 */
	public final void setSendingDate(final Date sendingDate) {
		this.sendingDate = sendingDate;
	}

	/**
	 * Sets the type of the message among {@link MessageType}.
	 * 
	 * @param type
	 *            is the type to set
	 */
	public final void setType(final MessageType type) {
		this.type = type;
	}

	/**
	 * Sets the valid request time in seconds.
	 * 
	 * @param validityTime
	 *            : valid request time in seconds
	 */
	public final void setValidityTime(final int validityTime) {
		this.validityTime = validityTime;
	}

	/**
	 * Add request values.
	 * 
	 * @param name
	 *            the parameter's name
	 * @param value
	 *            the parameter's value
	 */
	public final void setValues(final String name, final String value) {
		// Despite its name this appends rather than replaces; each call adds one content entry
		// linked back to this message.
		MessageContent messageContent = new MessageContent();
		messageContent.setMessage(this);
		messageContent.setName(name);
		messageContent.setValue(value);
		// Duplicates depend on MessageContent equality; repeated calls with the same name may
		// yield several entries.
		getValues().add(messageContent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// Action value is not appended, only its label; device is printed in full via its own
		// toString.
		builder.append("Message [id=").append(id).append(", requestId=").append(requestId)
				.append(", device=").append(device).append(", action=")
				.append(", date=").append(date).append(", sendingDate=")
				.append(sendingDate).append(", validityTime=").append(validityTime)
				.append(", type=").append(type).append(", level=").append(level)
				.append(", step=").append(currentStep).append("/")
				.append(numberOfSteps).append(", values=").append(values).append("]");
		return builder.toString();
	}

}
