package com.ralmevio.eobject.backend.core.subscription;

import com.ralmevio.eobject.device.api.DeviceMessage;

/**
 * Interface for subscription. A subscription may run in a dedicated
 * {@link Thread}
 *
 */
public interface DeviceSubscription {
    /**
     * Start the subscription
     */
    public void start();

    /**
     * Stop the subscription
     */
    public void stop();

    /**
     * Get the subscription id
     *
     * @return
     */
    public String getId();

    /**
     * Set the subscription id
     *
     * @param id
     */
    public void setId(String id);

    /**
     * Set the subscription {@link DeviceMessage}
     *
     * @param subscriptionMessage
     */
    public void setSubscriptionMessage(DeviceMessage subscriptionMessage);

    /**
     * Get the subscription {@link DeviceMessage}
     *
     * @return
     */
    public DeviceMessage getSubscriptionMessage();

    /**
     * Restart the subscription to take into account different subscription
     * parameters contained in restartMessage
     *
     * @param restartMessage
     */
    public void restart(DeviceMessage restartMessage);

    /**
     * check if subscription is stopped
     *
     * @return
     */
    public boolean isStopped();
}
