package com.ralmevio.eobject.core.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * EndDevice business object.
 * 
 * @see AbstractDevice
 */
@XmlRootElement(name = "endDevice")
public class EndDevice extends AbstractDevice {

	/**
	 * Bump this when the serialized field layout changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gateway
	 */
	private Gateway gateway;

	/**
	 * @return gateway
	 */
	public Gateway getGateway() {
		return gateway;
	}

	/**
	 * Fixed false distinguishes end devices from Gateway, which returns true.
	 */
	@Override
	public boolean isGateway() {
		return false;
	}

	/**
	 * @param gateway
	 *            gateway value for assignment to field
	 */
	public void setGateway(final Gateway gateway) {
		this.gateway = gateway;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "EndDevice [" + super.toString() + "]";
	}

}
