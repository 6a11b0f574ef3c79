/*
 * Builds one periodic and one event-driven subscription by hand, puts both into a
 * SubscriptionWrapper, turns the wrapper into JSON with Gson and prints it. Neither subscription
 * is started, so no device service is asked for a period and no thread is created. The output
 * shows how a list of subscriptions is written when GatewaySubscriptionAdapter handles the
 * interface type.
 */
package com.ralmevio.eobject.backend.core.subscription.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.backend.core.tools.GatewaySubscriptionAdapter;
import com.ralmevio.eobject.backend.core.tools.SubscriptionWrapper;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageLevel;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.Date;

public class Test {
    public static void main(String[] args) {
        DeviceSubscription p = new PeriodicSubscription();
        DeviceMessage psubscriptionMessage = new DeviceMessage();
        psubscriptionMessage.setDeviceId("gtw");
        psubscriptionMessage.setServiceName("serviceName");
        psubscriptionMessage.setActionName("actionName");
        psubscriptionMessage.setDate(new Date());
        psubscriptionMessage.setRequestId("psubid");
        psubscriptionMessage.setType(MessageType.SUBSCRIPTION);
        psubscriptionMessage.setLevel(MessageLevel.INFO);
        // Validity -1 is not above zero, so isStopped never reports this message as expired.
        psubscriptionMessage.setValidityTime(-1);
        psubscriptionMessage.getValues().put("val", "OK");
        p.setSubscriptionMessage(psubscriptionMessage);
        // The subscription id is taken from the message's request id; the event-driven one below
        // follows the same rule.
        p.setId(psubscriptionMessage.getRequestId());

        DeviceSubscription e = new EventDrivenSubscription();
        DeviceMessage esubscriptionMessage = new DeviceMessage();
        esubscriptionMessage.setDeviceId("gtw");
        esubscriptionMessage.setServiceName("serviceName");
        esubscriptionMessage.setActionName("actionName");
        esubscriptionMessage.setDate(new Date());
        esubscriptionMessage.setRequestId("esubid");
        esubscriptionMessage.setType(MessageType.SUBSCRIPTION);
        esubscriptionMessage.setLevel(MessageLevel.INFO);
        esubscriptionMessage.setValidityTime(-1);
        esubscriptionMessage.getValues().put("vall", "OKK");
        e.setSubscriptionMessage(esubscriptionMessage);
        e.setId(esubscriptionMessage.getRequestId());

        SubscriptionWrapper wrapper = new SubscriptionWrapper();
        wrapper.getSubscriptions().add(p);
        wrapper.getSubscriptions().add(e);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The adapter is registered for the interface type, because the wrapper's list declares
        // its elements as DeviceSubscription.
        gsonBuilder.registerTypeAdapter(DeviceSubscription.class, new GatewaySubscriptionAdapter());
        // Message dates are written with milliseconds and a numeric time-zone offset, following
        // this SimpleDateFormat pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Gson gson = gsonBuilder.create();
        // The declared type is passed explicitly, so Gson serializes the wrapper as a
        // SubscriptionWrapper.
        String content = gson.toJson(wrapper, SubscriptionWrapper.class);
        System.out.println(content);
    }
}
