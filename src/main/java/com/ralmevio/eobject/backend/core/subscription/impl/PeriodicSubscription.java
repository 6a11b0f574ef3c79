/*
 * Polls a device service on a fixed period, in a background thread, to serve one subscription.
 * start asks the device service named by the subscription message for a period for its action and
 * values. A period of -1 removes the subscription from the manager and sends the same message back
 * as a fatal response. Otherwise, unless the message has already expired, start runs a
 * PeriodicTask in a new thread. stop only flags that task, restart stops, swaps the message and
 * starts again, and equality rests on the id alone.
 */
package com.ralmevio.eobject.backend.core.subscription.impl;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.tools.helper.DeviceServiceHelper;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of gateway periodic subscription. Periodic subscription is a
 * timed driven subscription. The period is provided by the device service for
 * the action of the subscription {@link DeviceMessage}. The subscription runs
 * in a background thread : see {@link PeriodicTask}
 *
 */
public class PeriodicSubscription implements DeviceSubscription, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodicSubscription.class);

    /**
     * Transient, so it is not serialized: it stays null until start launches a task, which makes
     * stop before start a no-op, and a deserialized copy has no running task.
     */
    private transient PeriodicTask periodicTask;

    private String id;

    private DeviceMessage subscriptionMessage;

    @Override
    public void stop() {
        if (periodicTask != null) {
            periodicTask.stop();
        }
    }

    @Override
    public void start() {
        long period = DeviceServiceHelper.getDeviceService(subscriptionMessage.getDeviceId(),
                                                           subscriptionMessage.getServiceName()).getPeriodInMillisecond(subscriptionMessage
                .getActionName(),
                                                                                                             subscriptionMessage.getValues());
        // Only -1 counts as unsupported; any other value, zero included, goes on to start a task.
        if (period == -1) {
            // remove subscription
            SubscriptionManager.getInstance().remove(id);
            // The subscription message itself is changed in place and reused as the error
            // response, so afterwards its type, level, date and values no longer describe the
            // original request.
            subscriptionMessage.setType(MessageType.RESPONSE);
            subscriptionMessage.setLevel(MessageLevel.FATAL);
            subscriptionMessage.setDate(new Date());
            subscriptionMessage.getValues().put("error_code", "500");
            subscriptionMessage.getValues().put("error_msg", "action not support periodic subscription");
            GatewayManager.getInstance().getSenderImpl().sendMessage(subscriptionMessage);
            LOGGER.error("an error occurred : {}, period = {}", subscriptionMessage, period);
        } else if (!isStopped()) {
            periodicTask = new PeriodicTask(this, period);
            // start thread in background
            new Thread(periodicTask).start();
            LOGGER.info("start subscription {} with period = {}ms", id, period);
        } else {
            LOGGER.info("subscription {} not started because stopped", id);
        }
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
        LOGGER.info("restart subscription : id={}, restartMessage={}", id, restartMessage);
        // Stopping first keeps the old task from running alongside the new one; the old thread
        // leaves its loop at its next check, which comes after its current sleep.
        this.stop();
        this.setSubscriptionMessage(restartMessage);
        this.start();
    }

    @Override
    public boolean isStopped() {
        // There is no started flag here, so stopped means only that the validity has run out: date
        // 08:15:00 with validity 30 counts as stopped after 08:15:30, and validity zero or below
        // never does.
        return subscriptionMessage.getValidityTime() > 0 && subscriptionMessage.getDate().getTime()
                + subscriptionMessage.getValidityTime() * 1000 < new Date().getTime();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash uses only id, matching equals, so two subscriptions with the same id are the
        // same key in a set or map whatever their messages.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PeriodicSubscription other = (PeriodicSubscription) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
