/*
 * Turns JSON arrays of pipetting events into model lists through GsonHelper and pushes event
 * values to matching subscriptions. send works on a new background thread: it stamps the values
 * with the current gateway ID, walks every event-driven subscription in SubscriptionManager, and
 * for each one whose message names the same device and action and is not stopped, builds an EVENT
 * response carrying the values and hands it to the gateway's sender. Parsing keeps array order.
 */
package com.ralmevio.velnotia.api.helpers;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;
import com.ralmevio.eobject.device.api.DeviceMessage;
import com.ralmevio.eobject.device.api.MessageHelper;
import com.ralmevio.eobject.device.api.MessageType;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventMessageHelper {

    private static final String TAG = "EventMessageHelper";

    /**
     * An empty array gives an empty list; an element that is not an object throws JSONException.
     */
    public static List<PipettingEvent> parseEventsMFButton(JSONArray arrayEvent) throws JSONException {
        Log.i(TAG,"parseEventsMFButton");
        List<PipettingEvent> pipettingEventList = new ArrayList<>();

        PipettingEvent event;
        for (int i =0; i< arrayEvent.length(); i++) {
            JSONObject jsonObjectEvent = (JSONObject)arrayEvent.getJSONObject(i);
            Log.i(TAG, "parseEventsMFButton JSONArray obj=" + jsonObjectEvent);
            event = GsonHelper.parsePipettingEventMFButton(jsonObjectEvent);
            Log.i(TAG, "parseEventsMFButton event =" + event);
            pipettingEventList.add(event);
        }

        return pipettingEventList;
    }

    /**
     * Same loop as parseEventsMFButton, binding to PipettingEventM2.
     */
    public static List<PipettingEventM2> parseEventsM2(JSONArray arrayEvent) throws JSONException {
        Log.i(TAG,"parseEventsM2");
        List<PipettingEventM2> pipettingEventList = new ArrayList<>();

        PipettingEventM2 event;
       for (int i =0; i< arrayEvent.length(); i++) {
           JSONObject jsonObjectEvent = (JSONObject)arrayEvent.getJSONObject(i);
            Log.i(TAG, "parseEventsM2 JSONArray obj=" + jsonObjectEvent);
            event = GsonHelper.parsePipettingEventM2( jsonObjectEvent);
            Log.i(TAG, "parseEventsM2 event =" + event);
            pipettingEventList.add(event);
        }
        return pipettingEventList;
    }

    /**
     * Returns at once; the caller's map gets gatewayId added on the worker thread, so it must be
     * mutable and should not be changed after the call.
     */
    public static void send(String deviceId, final String actionName, final Map<String,String> values) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                values.put( "gatewayId", GatewayManager.getInstance().getGateway().getId());
                Log.i(TAG, "sendEventMessage : deviceId=" + deviceId + ", actionName=" + actionName + ", values=" + values);
                boolean subscriptionFound = false;
                for (String subscriptionId : SubscriptionManager.getInstance().getEventDrivenSubscriptionIds()){
                    DeviceSubscription subscription = SubscriptionManager.getInstance().get(subscriptionId);
                    Log.i(TAG, "sendEventMessage : subscription=" + subscription);
                    DeviceMessage messageSubscription = subscription.getSubscriptionMessage();
                    Log.i(TAG, "sendEventMessage : subscriptionMessage="+messageSubscription);
                    // Device ID and action name must both match, and one call may reach several
                    // subscriptions; a stopped match still counts as found.
                    if (messageSubscription.getDeviceId().equals( deviceId) && messageSubscription.getActionName().equals(actionName)) {
                        subscriptionFound = true;
                        if (!subscription.isStopped()) {
                            // createResponse builds the reply from the stored subscription
                            // message, and its type is then forced to EVENT.
                            DeviceMessage messageResponse = MessageHelper.createResponse(messageSubscription);
                            Log.i(TAG, "sendEventMessage : createResponse=" + messageResponse);
                            messageResponse.setType(MessageType.EVENT);
                            // Every matching response receives the same map object.
                            messageResponse.setValues(values);

                            Log.i(TAG, "sendEventMessage GatewayManager getSenderImpl sendMessage");
                            GatewayManager.getInstance().getSenderImpl().sendMessage(messageResponse);
                        } else {
                            Log.i(TAG, "subscription is stopped: " + subscription);
                        }
                    }
                }
                // Warns only when nothing matched, not when every match was stopped.
                if (! subscriptionFound) {
                    Log.w(TAG, "no subscription found for deviceId " + deviceId + " and actionName "+actionName);
                }
            }
        }).start();
    }
}
