package com.ralmevio.eobject.core.model;

import com.ralmevio.eobject.core.model.enums.ActionType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * An action of a service, with its arguments, subscriptions and messages; new actions default to
 * CONTROL.
 */
public class Action implements EObjectEntity, Serializable
{
	public static final String	DELETE_END_DEVICE_ACTION_NAME	= "deleteEndDevice";
	public static final String	HEARTBEAT_ACTION_NAME			= "heartBeat";
	public static final String	UPDATE_ATTRIBUTE_ACTION_NAME	= "updateAttribute";
	private static final long	serialVersionUID				= 1L;

	private String				id;
	private Service				service;
	private String				name;
	private String				description;
	private ActionType			type;
	private Set<Argument>		arguments;
	private Set<Subscription>	subscriptions;
	private Set<Message>		messages;

	public Action()
	{
		super();

		this.type = ActionType.CONTROL;
		this.arguments = new HashSet<Argument>();
		this.subscriptions = new HashSet<Subscription>();
		this.messages = new HashSet<Message>();
	}

	/**
	 * Same class and matching non-null id makes two actions equal; without id an action equals
	 * only itself.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		if (id == null)
			return false;

		return id.equals(((Action) obj).getId());
	}

	/**
	 * @return the arguments
	 */
	public final Set<Argument> getArguments()
	{
		return this.arguments;
	}

	/**
	 * @return the description
	 */
	public final String getDescription()
	{
		return this.description;
	}

	/**
	 * @return the id
	 */
	@Override
	public final String getId()
	{
		if (id == null)
		{
			id = UUID.randomUUID().toString();
		}
		return this.id;
	}

	/**
	 * @return the name
	 */
	public final String getName()
	{
		return this.name;
	}

	/**
	 * @return the service
	 */
	public final Service getService()
	{
		return this.service;
	}

	/**
	 * @return the subscriptions
	 */
	public final Set<Subscription> getSubscriptions()
	{
		return this.subscriptions;
	}

	/**
	 * @return the type
	 */
	public final ActionType getType()
	{
		return this.type;
	}

	/**
	 * With no id this returns the identity hash, which stays the same for this object until an id
	 * is set or getId has been called; after that the hash follows the id.
	 */
	@Override
	public int hashCode()
	{
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * @param arguments
	 *            the arguments to set
	 */
	public final void setArguments(Set<Argument> arguments)
	{
		this.arguments = arguments;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param service
	 *            the service to set
	 */
	public final void setService(Service service)
	{
		this.service = service;
	}

	/**
	 * @param subscriptions
	 *            the subscriptions to set
	 */
	public final void setSubscriptions(Set<Subscription> subscriptions)
	{
		this.subscriptions = subscriptions;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public final void setType(ActionType type)
	{
		this.type = type;
	}

	/**
	 * Leaves out service, subscriptions and messages, and the bracket is never closed.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);
		sb.append("Action [id=").append(this.id).append(", name=").append(this.name).append(", description=").append(this.description).append(", type=")
				.append(this.type).append(", arguments=").append(this.arguments.toString());

		return sb.toString();
	}

	/**
	 * Gives the action an id before linking, so children point to an action whose hash code stays
	 * stable; then sets each argument and subscription back to this action. Messages are not
	 * touched.
	 */
	public void updateActionOfArguments()
	{
		if (this.id == null)
		{
			this.id = UUID.randomUUID().toString();
		}

		for (Argument argument : this.arguments)
		{
			argument.setAction(this);
		}
		for (Subscription sub : this.subscriptions)
		{
			sub.setAction(this);
		}
	}

}
