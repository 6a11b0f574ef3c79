/*
 * Runs the polling loop that PeriodicSubscription starts in its own thread. Each pass looks up the
 * device service again from the subscription's current message and runs it with that message. It
 * marks every returned message as an EVENT, sends it through the gateway sender and then sleeps
 * for the period. The loop ends once stop has been called or the subscription reports itself
 * stopped.
 */
package com.ralmevio.eobject.backend.core.subscription.impl;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.services.DeviceService;
import com.ralmevio.eobject.backend.core.tools.helper.DeviceServiceHelper;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageType;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeriodicTask implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodicTask.class);

    private boolean stop = false;

    private PeriodicSubscription periodicSubscription;

    private long period;

    public PeriodicTask(PeriodicSubscription periodicSubscription, long period) {
        this.periodicSubscription = periodicSubscription;
        this.period = period;
    }

    public void stop() {
        stop = true;
    }

    @Override
    public void run() {
        // Both exit conditions are checked only here, at the top of a pass, so a stop or an expiry
        // takes effect at most one full pass plus one period later.
        while (!stop && !periodicSubscription.isStopped()) {
            // get service instance
            String deviceId = periodicSubscription.getSubscriptionMessage().getDeviceId();
            String serviceName = periodicSubscription.getSubscriptionMessage().getServiceName();
            DeviceService service = DeviceServiceHelper.getDeviceService(deviceId, serviceName);
            List<DeviceMessage> events = service.run(periodicSubscription.getSubscriptionMessage());
            for (DeviceMessage event : events) {
                event.setType(MessageType.EVENT);
                GatewayManager.getInstance().getSenderImpl().sendMessage(event);
            }
            try {
                // The sleep closes each pass; with a period of 0 the service is called again at
                // once.
                Thread.sleep(period);
            } catch (Exception e) {
            }
        }
    }

}
