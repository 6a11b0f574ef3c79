/*
 * Serializable holder for a list of subscriptions, so that several of them can be written out as
 * one object, as Test does with Gson.
 */
package com.ralmevio.eobject.backend.core.tools;

import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubscriptionWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An ArrayList keeps insertion order and allows duplicates; its elements are typed only as the
     * DeviceSubscription interface.
     */
    private List<DeviceSubscription> subscriptions = new ArrayList<>();

    public List<DeviceSubscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<DeviceSubscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
