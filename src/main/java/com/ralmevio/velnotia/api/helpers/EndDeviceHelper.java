/*
 * Builds, looks up and updates end devices, centred on the UPDATE_DATETIME dynamic attribute in
 * the PIPETTE group. Devices are created from AssetsHelper's per-type templates with a
 * caller-chosen ID and later fetched through the gateway manager. The update timestamp is read
 * with a check against DataHelper's UTC pattern and written under a lock on the device.
 */
package com.ralmevio.velnotia.api.helpers;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.DynamicAttribute;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.model.Subscription;
import com.ralmevio.velnotia.api.managers.impl.GatewayManagerImpl;
import com.ralmevio.velnotia.api.pipette.PipetteType;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class EndDeviceHelper {

    private static String TAG = "EndDeviceHelper";

    public static String PIPETTE_ATTR_GROUP = "PIPETTE";
    public static String ALBY_ATTR_GROUP = "ALBY";
    public static String PIPETTE_ATTR_UPDATE_DATETIME = "UPDATE_DATETIME";

    public static EndDevice getEndDevice(String deviceId) throws IOException, JSONException {
        // The cast throws ClassCastException if the manager singleton is not a GatewayManagerImpl.
        EndDevice result = ((GatewayManagerImpl)GatewayManager.getInstance()).getEndDeviceById( deviceId);
        return result;
    }

    /**
     * Iterates a copy of the attribute list; the last matching attribute decides the result, and a
     * value that does not parse as a UTC date gives null.
     */
    public static String getEndDeviceUpdateDate(EndDevice device) {
        String result = null;
        for ( DynamicAttribute attr : new ArrayList<>( device.getDynamicAttributes())) {
            if ((PIPETTE_ATTR_GROUP.equals( attr.getGroup())) && (PIPETTE_ATTR_UPDATE_DATETIME.equals( attr.getName()))) {
                Log.i(TAG, "getEndDeviceUpdateDate updateDate = "+attr.getValue());
                try {
                    DataHelper.parseDate( attr.getValue());
                    Log.i( TAG, "attribute value is a valid Date: "+attr.getValue());
                    result = attr.getValue();
                } catch(ParseException e) {
                    Log.i( TAG, "attribute value is not a valid Date");
                    result = null;
                }

            }
        }
        Log.i(TAG, "getEndDeviceUpdateDate result = "+result);
        return result;
    }

    /**
     * Locks both the class and the device. A null date changes nothing; otherwise the first
     * matching attribute is overwritten without format checking, and no attribute is added when
     * none matches. It returns false on every path.
     */
    public static synchronized boolean updateDeviceUpdateDate(EndDevice device, String updatedDateTime) {
        boolean result = false;
        if (updatedDateTime!=null) {
            synchronized (device) {
                for ( DynamicAttribute attr : device.getDynamicAttributes()) {
                    if ((PIPETTE_ATTR_GROUP.equals( attr.getGroup())) && (PIPETTE_ATTR_UPDATE_DATETIME.equals( attr.getName()))) {
                        Log.i(TAG, "updateDeviceUpdateDate attr = "+attr.getValue()+" update with : "+updatedDateTime);
                        attr.setValue( updatedDateTime);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Loads the type's template, sets deviceId as its ID, appends it to the friendly name and
     * names each subscription deviceId_actionName, so device P7 with action tap gets P7_tap. A
     * JSONException is logged and gives null.
     */
    public static EndDevice unmarshalEndDevice(String deviceId, PipetteType pipetteType) {
        Log.i(TAG, "unmarshalEndDevice "+deviceId);
        EndDevice result = null;
        try {
            result = AssetsHelper.loadDevice( pipetteType);
            Log.i(TAG, "setId "+deviceId);
            result.setId(deviceId);
            result.setFriendlyName(result.getFriendlyName() + " " + deviceId);

            // subscription ids are built from the device id and the action name
            for (Service service : result.getServices()) {
                for (Action action : service.getActions()) {
                    for (Subscription subscription : action.getSubscriptions()) {
                        Log.i(TAG, "subscription setId " + deviceId + "_" + action.getName());
                        subscription.setId(deviceId + "_" + action.getName());
                    }
                }
            }
            Log.i(TAG, "unmarshalEndDevice result "+result);
        } catch(org.json.JSONException e) {
            Log.w(TAG,"JSONException e "+e);
        }
        return result;
    }
}
