package com.ralmevio.eobject.backend.core.subscription.impl;

import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.device.api.DeviceMessage;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementation of gateway event Driven subscription. Event Driven subscription
 * are driven by external events.
 *
 */
public class EventDrivenSubscription implements DeviceSubscription, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private DeviceMessage subscriptionMessage;

    private boolean started;

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setSubscriptionMessage(DeviceMessage subscriptionMessage) {
        this.subscriptionMessage = subscriptionMessage;
    }

    @Override
    public DeviceMessage getSubscriptionMessage() {
        return subscriptionMessage;
    }

    @Override
    public void restart(DeviceMessage restartMessage) {
        // The new message replaces the old one, so its date and validity drive isStopped from now
        // on.
        setSubscriptionMessage(restartMessage);
        start();
    }

    @Override
    public boolean isStopped() {
        // Stopped when not started, or once validity (seconds) has elapsed since the message date,
        // e.g. date 10:00:00 with validity 60 expires after 10:01:00; validity zero or negative
        // never expires.
        return !started || subscriptionMessage.getValidityTime() > 0
                && subscriptionMessage.getDate().getTime() + subscriptionMessage.getValidityTime() * 1000 < new Date().getTime();
    }
}
