package com.ralmevio.eobject.backend.core.subscription;

public enum SubscriptionType {
    PERIODIC_SUBSCRIPTION, // action return a timed serie of data in periodic
    // way depending on the subscription function
    // implementation
    EVENT_DRIVEN_SUBSCRIPTION, // action return a delayed serie of data
    // depending on the subscription function
    // implementation
    NO_SUBSCRIPTION;// subscription not supported
}
