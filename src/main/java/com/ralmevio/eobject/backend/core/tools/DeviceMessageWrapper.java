/*
 * Serializable holder that groups device messages into one set, so they can be passed or stored
 * together.
 */
package com.ralmevio.eobject.backend.core.tools;

import com.ralmevio.eobject.device.api.DeviceMessage;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DeviceMessageWrapper implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * A HashSet collapses messages that are equal under DeviceMessage's equals and hashCode, and
     * it keeps no order.
     */
    private Set<DeviceMessage> deviceMessages = new HashSet<DeviceMessage>();

    public Set<DeviceMessage> getDeviceMessages() {
        return deviceMessages;
    }

    /**
     * Replaces the whole set reference instead of adding to the current set.
     */
    public void setDeviceMessage(Set<DeviceMessage> deviceMessages) {
        this.deviceMessages = deviceMessages;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("DeviceMessageWrapper deviceMessages=[").append(deviceMessages).append("]").toString();
    }
}
