/*
 * Resolves pipette end devices and pushes their collected data and events to the cloud, all
 * through static methods. loadDevice looks a device up locally first, then in the cloud, and
 * otherwise auto-provisions it. Each path registers the device in the shared gateway device list
 * and puts an EndDeviceTreatment in the DefaultEndDeviceManagerImpl treatments map under the
 * device id; disconnectEndDevice empties both. synchronizeData reads the stored pipette rows and
 * then the Alby rows from DatabaseManager. For each row, treatDevice loads the device, refreshes
 * its update date and calls sendData, plus sendEvents for MF_BUTTON and PIPETMAN. Most entry
 * points are static synchronized, so a sync run and a device load on other threads wait for each
 * other.
 */
package com.ralmevio.velnotia.api.managers;

import android.util.Log;

import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultEndDeviceManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.EndDeviceTreatment;
import com.ralmevio.eobject.backend.core.services.EndDeviceService;
import com.ralmevio.eobject.core.model.DynamicAttribute;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.velnotia.api.database.models.AlbyRow;
import com.ralmevio.velnotia.api.database.models.PipetteRow;
import com.ralmevio.velnotia.api.helpers.DataHelper;
import com.ralmevio.velnotia.api.helpers.EndDeviceHelper;
import com.ralmevio.velnotia.api.messaging.PipetteMessageSender;
import com.ralmevio.velnotia.api.pipette.AlbyData;
import com.ralmevio.velnotia.api.pipette.BLEStatus;
import com.ralmevio.velnotia.api.pipette.PipetteType;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;
import com.ralmevio.velnotia.device.internal.model.PipetteData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Holds no instance state: the only field and every method are static.
 */
public class PipetteManager {

    private static final String TAG = "PipetteManager";

    /**
     * Run the gateway auto provisioning.
     *
     */
    public static void checkAutoprovision() throws IOException {
        // The returned gateway is not used here; the call is made before the provisioning request.
        GatewayManager.getInstance().getGateway();
        try {
            HttpCallerManager.autoprovision();
        } catch (IOException e1) {
            // The failure is rethrown with a fixed message and the original exception kept as its
            // cause.
            throw new IOException("Gateway provisioning failed", e1);
        }
    }

    /**
     * Load an end device:
     * - locally,
     * - from the cloud,
     * - or from API autoprovision process.
     *
     * @param serialNumber serial number of the device to get
     * @return EndDevice
     */
    public static synchronized EndDevice loadDevice(String serialNumber, PipetteType pipetteType) throws IOException, JSONException {
        EndDevice endDevice;
        Log.i(TAG, "loadEndDevice deviceId = " + serialNumber);
        // Lookup order is local helper, then cloud, then provisioning, and each fallback runs only
        // when the previous step returned null. For a serial unknown both locally and in the
        // cloud, both lookups give null and provisionDevice creates it. An IOException from the
        // cloud lookup propagates, so provisioning is not tried after a network failure.
        endDevice = EndDeviceHelper.getEndDevice(serialNumber);
        if (endDevice == null) {
            endDevice = getEndDevice(serialNumber);
            Log.i(TAG, "loadEndDevice from Cloud device=" + endDevice);
            if (endDevice == null) {
                Log.i(TAG, "loadEndDevice Autoprovision " + serialNumber);
                endDevice = provisionDevice(serialNumber, pipetteType);
            }
        }
        Log.i(TAG, "loadEndDevice device = " + endDevice);
        return endDevice;
    }

    /**
     * Get an EndDevice from the cloud.
     *
     * @param deviceId deviceId of the device to get
     * @return EndDevice
     */
    public static synchronized EndDevice getEndDevice(String deviceId) throws IOException {
        Log.i(TAG, "getEndDevice deviceId=" + deviceId);
        EndDevice endDevice;
        try {
            // A null result skips all registration and is returned unchanged, which lets
            // loadDevice fall back to provisioning.
            endDevice = HttpCallerManager.getDevice(deviceId);
            if (endDevice != null) {
                Log.i(TAG, "getEndDevice endDevice=" + endDevice);
                // The device list is changed while holding the gateway object's monitor. This only
                // excludes other code if getGateway returns the same object on both calls.
                synchronized (GatewayManager.getInstance().getGateway()) {
                    Log.i(TAG, "getEndDevice GatewayManager ADD EndDevice:" + endDevice);
                    GatewayManager.getInstance().getGateway().getDevices().add(endDevice);
                }
                // The implementation class name must be set before createServiceImplementation,
                // because that method loads each service class by this name.
                setServiceImplementation(endDevice);
                Log.i(TAG, "getEndDevice create EndDeviceTreatment=" + endDevice);
                EndDeviceTreatment endDeviceTreatment = createServiceImplementation(endDevice);

                ((DefaultEndDeviceManagerImpl) EndDeviceManager.getInstance()).getEndDeviceTreatments().put(endDevice.getId(), endDeviceTreatment);
                // The treatment is put in the manager map under the device id before its
                // auto-start subscriptions are started.
                endDeviceTreatment.initAutoStartSubscriptions();
                PipetteMessageSender.sendStatus(deviceId, BLEStatus.CONNECTING);
            }
        } catch (final MalformedURLException e1) {
            Log.e(TAG, "getEndDevice MalformedURLException :" + e1.getMessage());
            throw new IOException("getEndDevice MalformedURLException");
        } catch (IOException e2) {
            Log.e(TAG, "getEndDevice IOException :" + e2.getMessage());
            throw new IOException("getEndDevice IOException");
        }
        Log.i(TAG, "getEndDevice endDevice=" + endDevice);
        return endDevice;
    }

    /**
     * Set the EndDevice service implementation.
     */
    private static void setServiceImplementation(EndDevice endDevice) throws IOException {
        Log.i(TAG, "setServiceImplementation endDevice " + endDevice);
        // The model name selects the pipette type. An unknown model gives null, and the services
        // keep whatever implementation they already had.
        PipetteType pipetteType = PipetteType.getPipetteType(endDevice.getModelName());
        Log.i(TAG, "setServiceImplementation pipetteType " + pipetteType);
        if (pipetteType != null) {
            Log.i(TAG, "setServiceImplementation setImplementation " + pipetteType.getImplementation());
            for (Service service : endDevice.getServices()) {
                // Only the service named "dataService" is switched to the type's implementation;
                // other services are left as they are.
                if (service.getName().equals("dataService")) {
                    Log.i(TAG, "setServiceImplementation dataService");
                    service.setImplementation(pipetteType.getImplementation());
                }
            }
        }
    }

    /**
     * Create the EndDevice service implementation.
     */
    private static EndDeviceTreatment createServiceImplementation(EndDevice endDevice) throws IOException {
        EndDeviceTreatment endDeviceTreatment = new EndDeviceTreatment(endDevice);
        Log.i(TAG, "createServiceImplementation set service implementation");
        for (Service service : endDevice.getServices()) {
            try {
                // Loads the class named by the service through the application context's class
                // loader and creates it with newInstance, which needs an accessible no-argument
                // constructor. The instance is cast to EndDeviceService and stored under the
                // service name.
                endDeviceTreatment.getServicesImpl().put(service.getName(), (EndDeviceService) ContextManager.getInstance().getContext().getClassLoader().loadClass(service.getImplementation()).newInstance());
                Log.i(TAG, "createServiceImplementation  endDeviceTreatment:" + endDeviceTreatment);
            } catch (final Throwable e) {
                Log.i(TAG, "createServiceImplementation service implementation ERROR");
            }
        }
        return endDeviceTreatment;
    }

    /**
     * Disconnect endDevice and clean caches
     *
     * @param deviceId id of the device to disconnect
     */
    public static void disconnectEndDevice(String deviceId) throws IOException {
        Log.i(TAG, "disconnectEndDevice deviceId: " + deviceId);
        Log.i(TAG, "disconnectEndDevice getEndDeviceTreatments clear");
        ((DefaultEndDeviceManagerImpl) EndDeviceManager.getInstance()).getEndDeviceTreatments().clear();
        Log.i(TAG, "disconnectEndDevice getEndDeviceTreatments clear");
        GatewayManager.getInstance().getGateway().getDevices().clear();
        Log.i(TAG, "getEndDevice PipetteMessageSender sendStatus DISCONNECTED");
        PipetteMessageSender.sendStatus(deviceId, BLEStatus.DISCONNECTED);
    }

    /**
     * Provision an EndDevice to the cloud, during auto-provision process.
     *
     * @param deviceId deviceId of the device to provision
     */
    public static synchronized EndDevice provisionDevice(String deviceId, PipetteType pipetteType) throws IOException {
        Log.i(TAG, "provisionDevice " + deviceId);
        // The device is built by EndDeviceHelper from the id and type, and then gets its dynamic
        // attributes for that type.
        EndDevice endDevice = EndDeviceHelper.unmarshalEndDevice(deviceId, pipetteType);
        // add the data and update date dynamic attributes
        if (pipetteType.equals(PipetteType.MF_BUTTON) || pipetteType.equals(PipetteType.PIPETMAN)) {
            for (PipetteData data : PipetteData.values()) {
                endDevice.getDynamicAttributes().add(createDynamicAttribute(EndDeviceHelper.PIPETTE_ATTR_GROUP, data.name()));
            }
            endDevice.getDynamicAttributes().add(createDynamicAttribute(EndDeviceHelper.PIPETTE_ATTR_GROUP, EndDeviceHelper.PIPETTE_ATTR_UPDATE_DATETIME));
        } else if (pipetteType.equals(PipetteType.ALBY)) {
            for (AlbyData data : AlbyData.values()) {
                endDevice.getDynamicAttributes().add(createDynamicAttribute(EndDeviceHelper.ALBY_ATTR_GROUP, data.name()));
            }
            endDevice.getDynamicAttributes().add(createDynamicAttribute(EndDeviceHelper.ALBY_ATTR_GROUP, EndDeviceHelper.PIPETTE_ATTR_UPDATE_DATETIME));
        }
        Log.i(TAG, "provisionDevice endDevice=" + endDevice);
        return provisionEndDevice(endDevice);
    }

    /**
     * Provision an EndDevice, and create its end-device treatment.
     *
     * @param endDevice EndDevice to be provisioned
     */
    private static synchronized EndDevice provisionEndDevice(EndDevice endDevice) throws IOException {
        Log.i(TAG, "provisionEndDevice GatewayManager ADD EndDevice:" + endDevice);
        // The gateway update call takes no device argument, so the device is added to the gateway
        // list first. It is removed again if the update throws, which leaves the list as it was
        // before a failed provisioning.
        GatewayManager.getInstance().getGateway().getDevices().add(endDevice);
        try {
            Log.i(TAG, "provisionEndDevice updateGatewayWithXML endDevice: " + endDevice);
            boolean isUpdated = HttpCallerManager.updateGatewayWithXML();
            // When the update reports false, the device stays in the gateway list and is still
            // returned, but gets no treatment and no CREATED status. Unlike getEndDevice, this
            // path never fills the treatment's service implementations.
            if (isUpdated) {
                Log.i(TAG, "provisionEndDevice endDeviceTreatment create");
                EndDeviceTreatment endDeviceTreatment = new EndDeviceTreatment(endDevice);
                ((DefaultEndDeviceManagerImpl) EndDeviceManager.getInstance()).getEndDeviceTreatments().put(endDevice.getId(), endDeviceTreatment);
                Log.i(TAG, "provisionEndDevice endDeviceTreatment initAutoStartSubscriptions");
                endDeviceTreatment.initAutoStartSubscriptions();
                Log.i(TAG, "provisionEndDevice sendStatus CREATED");
                PipetteMessageSender.sendStatus(endDevice.getId(), BLEStatus.CREATED);
            }
            return endDevice;
        } catch (final IOException e) {
            GatewayManager.getInstance().getGateway().getDevices().remove(endDevice);
            throw new IOException("provisionEndDevice endDevice " + endDevice.getId() + " failed", e);
        }
    }

    /**
     * Synchronize data
     */
    public static synchronized void synchronizeData() {
        Log.i(TAG, "synchronizeData");
        try {
            // Pipette rows are handled before Alby rows. A JSON or IO exception while treating any
            // row skips the remaining rows and all Alby rows and is only logged. A
            // RuntimeException thrown from treatDevice is not caught here.
            Set<PipetteRow> allDevices = DatabaseManager.getInstance().findAllDevices();
            treatDevices(allDevices);
            Set<AlbyRow> allAlbys = DatabaseManager.getInstance().findAllAlbys();
            treatAlby(allAlbys);
        } catch (JSONException e) {
            Log.i(TAG, "synchronizeData JSONException e : " + e);
        } catch (IOException e) {
            Log.i(TAG, "synchronizeData IOException e : " + e);
        } finally {
            Log.i(TAG, "synchronizeData NetworkManager END");
        }
    }

    /**
     * Treat serialNumber list
     *
     * @param allDevices listdevices
     */
    private static synchronized void treatDevices(Set<PipetteRow> allDevices) throws IOException, JSONException {
        Log.i(TAG, "treatDevices allDevices:" + allDevices);
        for (PipetteRow pipetteRow : allDevices) {
            String deviceId = pipetteRow.DATA_SERIAL;
            // An unknown model maps to null, and treatDevice then fails with a
            // NullPointerException on its first equals call.
            PipetteType pipetteType = PipetteType.getPipetteType(pipetteRow.DATA_MODEL);
            treatDevice(deviceId, pipetteType);
        }
    }

    /**
     * Treat serialNumber list
     *
     * @param allAlbys listdevices
     */
    private static synchronized void treatAlby(Set<AlbyRow> allAlbys) throws IOException, JSONException {
        Log.i(TAG, "treatAlby allAlbys:" + allAlbys);
        for (AlbyRow albyRow : allAlbys) {
            String deviceId = albyRow.DATA_SERIAL;
            // Alby rows carry no model, so they are always treated as ALBY.
            treatDevice(deviceId, PipetteType.ALBY);
        }
    }


    /**
     * Treat deviceId, read and stote data/events
     *
     * @param deviceId deviceId
     */
    private static synchronized void treatDevice(String deviceId, PipetteType pipetteType) throws IOException, JSONException {
        Log.i(TAG, "treatDevice deviceId:" + deviceId + ", pipetteType:" + pipetteType);
        EndDevice endDeviceCloud;
        String updateDate = null;
        // The cloud update date is fetched only for MF_BUTTON and PIPETMAN. Any exception here is
        // only logged, so updateDate stays null. It is also always null for ALBY.
        if (pipetteType.equals(PipetteType.MF_BUTTON) || pipetteType.equals(PipetteType.PIPETMAN)) {
            try {
                endDeviceCloud = HttpCallerManager.getDevice(deviceId);
                if (endDeviceCloud != null) {
                    updateDate = EndDeviceHelper.getEndDeviceUpdateDate(endDeviceCloud);
                    Log.i(TAG, "treatDevice endDevice updateDate:" + updateDate);
                }
            } catch (Exception e) {
                Log.w(TAG, "treatDevice getDevice Exception e:" + e);
            }
        }
        Log.i(TAG, "treatDevice loadDevice:" + deviceId);
        // loadDevice may query the cloud a second time when the device is not held locally.
        EndDevice endDevice = loadDevice(deviceId, pipetteType);
        if (endDevice == null) {
            Log.i(TAG, "treatDevice Unable to find device " + deviceId);
            // This exception is unchecked, so it escapes the JSON and IO catches in
            // synchronizeData.
            throw new RuntimeException("Unable to find device " + deviceId);
        }
        Log.i(TAG, "treatDevice updateDeviceUpdateDate:" + updateDate);
        // The update date must be stored before sendData, because sendData reads it back from the
        // device to request only matching collector data.
        EndDeviceHelper.updateDeviceUpdateDate(endDevice, updateDate);
        Log.i(TAG, "treatDevice sendData");
        sendData(endDevice, pipetteType);
        if (pipetteType.equals(PipetteType.MF_BUTTON) || pipetteType.equals(PipetteType.PIPETMAN)) {
            Log.i(TAG, "treatDevice sendEvents");
            sendEvents(endDevice, pipetteType);
        }
    }

    /**
     * Delete the collected device data
     */
    public static synchronized void deleteData() {
        Log.i(TAG, "deleteData");
        try {
            Log.i(TAG, "deletePipetteRow");
            // If the pipette delete throws, the Alby rows are not deleted.
            DatabaseManager.getInstance().deletePipetteRow();
            Log.i(TAG, "deleteAlbyRow");
            DatabaseManager.getInstance().deleteAlbyRow();
        } catch (JSONException e) {
            Log.i(TAG, "deleteData JSONException e : " + e);
        }
    }

    /**
     * Send collected device data to the cloud
     *
     * @param endDevice   EndDevice to be updated
     * @param pipetteType pipette type selected
     */
    public static synchronized void sendData(EndDevice endDevice, PipetteType pipetteType) throws IOException {
        Log.i(TAG, "sendData device=" + endDevice);
        try {
            String deviceUpdateDate = EndDeviceHelper.getEndDeviceUpdateDate(endDevice);
            // Get all data from collector
            Map<String, String> deviceValues = MessageManager.getInstance().getData(endDevice.getId(), pipetteType, deviceUpdateDate);
            // With null or empty values there is no status message, attribute update or upload,
            // but clearData below still runs.
            if (deviceValues != null && deviceValues.size() > 0) {
                Log.i(TAG, "sendData READING_DATA");
                PipetteMessageSender.sendStatus(endDevice.getId(), BLEStatus.READING_DATA);
                // A type with no case here skips the attribute update, but its values are still
                // sent.
                switch (pipetteType) {
                    case MF_BUTTON:
                    case PIPETMAN:
                        updateDynamicAttributes(endDevice, EndDeviceHelper.PIPETTE_ATTR_GROUP, deviceValues);
                        break;
                    case ALBY:
                        updateDynamicAttributes(endDevice, EndDeviceHelper.ALBY_ATTR_GROUP, deviceValues);
                        break;
                }
                Log.i(TAG, "sendData deviceValues START");
                // The sender receives a copy of the collector's map.
                PipetteMessageSender.sendData(endDevice.getId(), new HashMap<>(deviceValues));
                Log.i(TAG, "sendData deviceValues END");
            }
            Log.i(TAG, "sendData clearData");
            // Runs whether or not data existed. A JSONException thrown earlier skips it, so those
            // values stay collected for the next run.
            MessageManager.getInstance().clearData(endDevice.getId(), pipetteType);
        } catch (final JSONException e) {
            Log.e(TAG, "sendData JSONException = " + e);
        }
    }

    /**
     * Send collected device events to the cloud
     *
     * @param endDevice EndDevice to be updated
     */
    public synchronized static void sendEvents(EndDevice endDevice, PipetteType pipetteType) throws IOException {
        Log.i(TAG, "sendEvents device=" + endDevice + ", pipetteType=" + pipetteType);
        try {
            // Get all events from collector
            List<PipettingEvent> pipetteEventsList;
            List<PipettingEventM2> pipetteEventsListM2;
            // Only MF_BUTTON and PIPETMAN have events; any other type does nothing here.
            switch (pipetteType) {
                case MF_BUTTON:
                    pipetteEventsList = MessageManager.getInstance().getEventsMFButton(endDevice.getId());
                    if (pipetteEventsList != null && pipetteEventsList.size() > 0) {
                        Log.i(TAG, "sendEvents READING_EVENTS");
                        PipetteMessageSender.sendStatus(endDevice.getId(), BLEStatus.READING_EVENTS);
                        for (PipettingEvent peMFButton : pipetteEventsList) {
                            PipetteMessageSender.sendPipettingEvent(endDevice.getId(), peMFButton);
                        }
                    }
                    Log.i(TAG, "sendEvents clearData");
                    // Events are cleared after they are sent, even when the list was empty. A
                    // JSONException during sending skips the clear, so those events remain for the
                    // next run.
                    MessageManager.getInstance().clearEventsMFButton(endDevice.getId());
                    break;
                case PIPETMAN:
                    pipetteEventsListM2 = MessageManager.getInstance().getEventsM2(endDevice.getId());
                    if (pipetteEventsListM2 != null && pipetteEventsListM2.size() > 0) {
                        Log.i(TAG, "sendEvents READING_EVENTS");
                        PipetteMessageSender.sendStatus(endDevice.getId(), BLEStatus.READING_EVENTS);
                        for (PipettingEventM2 peM2 : pipetteEventsListM2) {
                            PipetteMessageSender.sendPipettingEventM2(endDevice.getId(), peM2);
                        }
                    }
                    Log.i(TAG, "sendEvents clearData");
                    MessageManager.getInstance().clearEventsM2(endDevice.getId());
                    break;
            }
        } catch (final JSONException e) {
            Log.e(TAG, "sendEvents JSONException = " + e);
        }
    }

    /**
     * Create Dynamic Attribute with name and group
     *
     * @param group Dynamic Attribute group
     * @param name  Dynamic Attribute name
     */
    private static DynamicAttribute createDynamicAttribute(String group, String name) {
        DynamicAttribute da = new DynamicAttribute();
        da.setGroup(group);
        da.setName(name);
        // "unknown" is a placeholder until updateDynamicAttributes stores a real collected value.
        da.setValue("unknown");
        return da;
    }

    /**
     * Update Dynamic Attribute with value
     *
     * @param endDevice   EndDevice
     * @param groupName   group
     * @param deviceValues values
     */
    private static synchronized void updateDynamicAttributes(EndDevice endDevice, String groupName, Map<String, String> deviceValues)
            throws IOException {
        Log.i(TAG, "sendData updateDynamicAttributes");
        Map<String, String> updatedValues = new HashMap<>();
        // Attribute values are read and changed while holding the device's monitor.
        synchronized (endDevice) {
            for (final DynamicAttribute attr : endDevice.getDynamicAttributes()) {
                if (attr.getGroup().equals(groupName)) {
                    final String val = deviceValues.get(attr.getName());
                    // Only non-null values that differ from the current one are applied and
                    // recorded. For example, an attribute x holding "unknown" with deviceValues
                    // x="10" is set and recorded; a second call with x="10" records nothing. Keys
                    // in deviceValues with no matching attribute in the group are ignored.
                    if (val != null && !val.equals(attr.getValue())) {
                        attr.setValue(val);
                        updatedValues.put(attr.getName(), val);
                    }
                }
            }
        }
        // The update-datetime entry is always added, so an upload happens even when no attribute
        // changed. The same key is used for the Alby group as well.
        updatedValues.put(EndDeviceHelper.PIPETTE_ATTR_UPDATE_DATETIME, DataHelper.getCurrentDate());
        final String uaDeviceId = endDevice.getId();
        final String uaGroupName = groupName;
        // Copies into final locals so the anonymous Runnable captures stable values.
        final Map<String, String> uaUpdatedValues = new HashMap<>(updatedValues);
        Log.i(TAG, "sendData updatedValues START");
        // The upload runs on a new thread, and this method returns before it finishes. A failed
        // upload is only logged. Because the local attributes already hold the new values, that
        // change is not resent unless the value changes again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpCallerManager.updateAttributes(uaDeviceId, uaGroupName, uaUpdatedValues);
                } catch (IOException e) {
                    Log.e(TAG, "sendData updatedValues IOException : " + e);
                }
            }
        }).start();
        Log.i(TAG, "sendData updatedValues END");
    }


}
