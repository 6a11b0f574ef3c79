/*
 * Wraps a list of DeviceAttribute, starting empty; the getter returns the live list and the setter
 * replaces it as given.
 */
package com.ralmevio.eobject.core.dto;

import java.util.ArrayList;
import java.util.List;

public class DeviceAttributeWrapper {

	private List<DeviceAttribute> deviceAttributes = new ArrayList<DeviceAttribute>();

	public List<DeviceAttribute> getDeviceAttributes() {
		return deviceAttributes;
	}

	public void setDeviceAttributes(final List<DeviceAttribute> deviceAttributes) {
		this.deviceAttributes = deviceAttributes;
	}

}
