/*
 * Connects a Cordova web page to Bluetooth LE pipettes and to a firmware-update (DFU) device.
 * execute resolves each action string to a BleAction constant. Some actions are handled here:
 * scanning, connecting, firmware files and the day or month lookups. The rest find the connected
 * PipettePM2Device whose MAC address matches the first argument's "address" field, then forward
 * the arguments and callback to it or to one of its parts. Calls depend on each other through
 * fields: startScan sets the Context and BLE client that connect and the firmware methods use,
 * connect fills the pipette list and the DFU device, and the firmware loaders fill the image.
 */
package velnotia.api.comm.mobile.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.ralmevio.velnotia.device.api.model.pipetman.ComponentType;
import com.ralmevio.velnotia.device.internal.model.dfu.usb.FirmwareData;
import com.ralmevio.velnotia.device.internal.tools.helper.FirmwareLoader;

import velnotia.api.comm.mobile.plugin.firmwareUpdate.DfuDevice;
import velnotia.api.comm.mobile.plugin.helper.HelperClass;
import velnotia.api.comm.mobile.plugin.pipettePM2.PipettePM2Device;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.log4j.BasicConfigurator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every action from the page, so its fields carry state from one call to the
 * next: the scan in progress, the pipettes connected so far, at most one DFU device, and the last
 * firmware image that was read.
 */
public class velnotiaApiPlugin extends CordovaPlugin {
    /**
     * A scan result or connect request whose name equals this exactly takes the DFU path instead
     * of the pipette path: no advertising-record checks in the scan, and a DfuDevice instead of a
     * PipettePM2Device in connect.
     */
    private static final String DFU_DEVICE_NAME = "DfuGilsn";
    private static final String TAG ="VelnotiaApi";
    /**
     * Request codes that route Cordova's asynchronous answers back to the right step. Code 1
     * returns in onRequestPermissionResult and code 2 in onActivityResult.
     * onRequestPermissionResult does not test for code 3, so the answer to the storage request has
     * no effect here.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int ACTIVITY_REQUEST_ENABLE_LOCATION = 2;
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 3;

    //Intern variables
    private static final String OLD_UUIDS = "9FCADC240EE5A9E093F3A3B50100406F";
    /**
     * This constant and the one above are compared with the hex text of a device's complete
     * 128-bit service UUID record. The one that matches decides which manufacturer-data length,
     * layout and protocol_version the scan applies.
     */
    private static final String NEW_UUIDS = "9ECADC240EE5A9E093F3A3B50100406E";
    /**
     * Taken from the web view in startScan. The location check, connect and the Toasts in
     * downloadFirmware all read it, so a scan has to start before those calls.
     */
    private Context mContext;
    /**
     * Held across the permission request, the settings screen and the scan itself, so that results
     * can keep flowing to the page. It is set to null once a failure has been reported, and
     * onActivityResult checks for that before restarting the scan.
     */
    private CallbackContext mScanCallbackContext = null;
    /**
     * Scan arguments saved so that the scan can be started later from the permission or activity
     * callbacks, which receive no arguments of their own.
     */
    private CordovaArgs mScanArgs;
    /**
     * Advertising data type codes from the Bluetooth assigned numbers: manufacturer specific data
     * here, then complete local name and complete list of 128-bit service UUIDs below. getRecords
     * keys its map by these unsigned values.
     */
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    private static final int DATA_TYPE_LOCAL_NAME_COMPLETE = 0x09;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    /**
     * Created anew on each scan. connect asks this client for the DFU device, so connecting to
     * that device needs a scan first.
     */
    private RxBleClient rxBleClient;
    /**
     * Handle of the latest scan; stopScan disposes it.
     */
    Disposable mScansubscription ;
    /**
     * Set by connect from the scanned protocol_version, true for 13398 and false for 14444, and
     * passed to initNusUUIDs. Any other value leaves whatever an earlier connect set.
     */
    private boolean mOldDevice = false;
    /**
     * Set by downloadFirmware when the chosen .hex file name contains V3.08.03. While it is true,
     * the pipette branch of the downloadFirmware action answers success without sending anything
     * to the pipette.
     */
    private boolean mVersion3_08_03 = false;
    /**
     * Last firmware image read by downloadFirmware or loadFirmwareImage. connect hands it to each
     * new DfuDevice, so an image loaded before connecting reaches the device at connect time.
     */
    public byte[] image;

    PipettePM2Device mPipetteDevice ;
    DfuDevice mDfuDevice;

    /**
     * Pipettes connected in this session. Nearly every action searches it by MAC address. connect
     * adds to it, and the close action removes an entry after closing it.
     */
    List<PipettePM2Device> mConnectedPipetteList = new ArrayList<>();

    /**
     * execute turns the incoming action string into a constant with valueOf, which matches the
     * declared constant name. The string stored in each constant is what getAction returns.
     */
    public enum BleAction {
        startScan("startScan"), getVersions("getVersions"), stopScan("stopScan"), connect("connect"), close("close"),
        getTimeFromLastService("getTimeFromLastService"),
        getCurrentDate("getCurrentDate"), getFirmwareVersion("getFirmwareVersion"),getFreescaleFirmwareVersion("getFreescaleFirmwareVersion"),  getNextServiceDate("getNextServiceDate"),
        setNextServiceDate("setNextServiceDate"), getPipetteStatus("getPipetteStatus"),
        getPipetteStatusAndReset("getPipetteStatusAndReset"), setConnectedMode("setConnectedMode"),
        setPIPETMode("setPIPETMode"), setMultiDispenseMode("setMultiDispenseMode"), resetAPIQueue("resetAPIQueue"),
        getDataFromManufacturerBytes("getDataFromManufacturerBytes"),
        getPipetmanFullIdentifierWithBasicCommand("getPipetmanFullIdentifierWithBasicCommand"),
        downloadFirmware("downloadFirmware"), loadFirmwareImage("loadFirmwareImage"), getPipetteModel("getPipetteModel"), setPipetteModel("setPipetteModel"),
        checkBootMode("checkBootMode"), getSerialNumber("getSerialNumber"), getMaxVolume("getMaxVolume"),
        getVolumeRange("getVolumeRange"), getLastServiceDate("getLastServiceDate"), setLastServiceDate("setLastServiceDate"),
        getSvcIntervalType("getSvcIntervalType"), setSvcIntervalType("setSvcIntervalType"), getMountingDate("getMountingDate"),
        getManufacturer("getManufacturer"), getDateTime("getDateTime"), setDateTime("setDateTime"), getElectronicOrManual("getElectronicOrManual"),
        getPipetteModelType("getPipetteModelType"), getPipettingCounterForOneDay("getPipettingCounterForOneDay"),
        setCountersForOneDay("setCountersForOneDay"), resetAllCounters("resetAllCounters"),
        getPipettingCounterForaPeriod("getPipettingCounterForaPeriod"),
        getPipettingCounterForOneMonth("getPipettingCounterForOneMonth"), getPipettingCounterForOneYear("getPipettingCounterForOneYear"),
        getCalculModeOfServiceDate("getCalculModeOfServiceDate"),
        getThresholdDurationForDateMode("getThresholdDurationForDateMode"),
        activateBootloader("activateBootloader"), setSerialNumber("setSerialNumber"),
        getDayOfYear("getDayOfYear"), getMonthOfYear("getMonthOfYear"),updateFreescale("updateFreescale"),sendImageSizeToDFU("sendImageSizeToDFU"),
        getPipetteCyclesNumberBetweenServices("getPipetteCyclesNumberBetweenServices"),
        setPipetteCyclesNumberBetweenServices("setPipetteCyclesNumberBetweenServices"),
        getPipetteDayNumberBetweenServices("getPipetteDayNumberBetweenServices"),
        setPipetteDayNumberBetweenServices("setPipetteDayNumberBetweenServices"),
        getPipetteCountersOfOneDay("getPipetteCountersOfOneDay"),
        resetPipetteCountersOfOneDay("resetPipetteCountersOfOneDay"),
        setPipetteCountersOfOneDay("setPipetteCountersOfOneDay"),
        getPipetteCountersOfOneMonth("getPipetteCountersOfOneMonth"),
        resetPipetteCountersOfOneMonth("resetPipetteCountersOfOneMonth"),
        getPipetteCountersOfOneYear("getPipetteCountersOfOneYear"),
        resetAllPipetteCounters("resetAllPipetteCounters"),
        getPipetteCountersOfAPeriod("getPipetteCountersOfAPeriod"),
        getPipetteTotalCyclesCounter("getPipetteTotalCyclesCounter"),
        setMountingDate("setMountingDate"), resetPipetteTotalCyclesCounter("resetPipetteTotalCyclesCounter"),Undo("Undo"),
        getCountersFromFirstPipetting("getCountersFromFirstPipetting"),getFreeAPPCounterFromFirstPipeting("getFreeAPPCounterFromFirstPipeting"),
        getPilotCounterFromFirstPipeting("getPilotCounterFromFirstPipeting"),getPipetCoachCounterFromFirstPipeting("getPipetCoachCounterFromFirstPipeting"),
        getFreeAppCounterBetweenTwoDate("getFreeAppCounterBetweenTwoDate"),getPipetteCoachCounterBetweenTwoDate("getPipetteCoachCounterBetweenTwoDate"),
        getPipettePilotCounterBetweenTwoDate("getPipettePilotCounterBetweenTwoDate"),setApplicationId("setApplicationId"),getCounterTotalCyclePerDay("getCounterTotalCyclePerDay"),
        runPipetteCustomAspirate("runPipetteCustomAspirate"),
        startPIPETMode("startPIPETMode"),startMultiDispenseMode("startMultiDispenseMode"),getVolumeLimit("getVolumeLimit"),getReadjustmentIndicator("getReadjustmentIndicator"),
        getLockConfigurationStatus("getLockConfigurationStatus"),getButtonBeepStatus("getButtonBeepStatus"), setVolumeLimit("setVolumeLimit"), setButtonBeepStatus("setButtonBeepStatus")
        , setLockConfigurationStatus("setLockConfigurationStatus"),getAllPipetteProtocols("getAllPipetteProtocols"), downloadProtocol("downloadProtocol"),eraseProtocol("eraseProtocol")
        ,activateFreescaleBoot("activateFreescaleBoot"),runDataMigration("runDataMigration")
        ;

        private String mAction;
        BleAction(String action){
            mAction = action;
        }

        public String getAction(){
            return mAction;
        }
    }

    /**
     * Returns true for every action it resolves. Results and errors reach the page through
     * callbackContext, mostly from the device objects. An action name with no matching constant
     * makes valueOf throw IllegalArgumentException before any case runs. A first argument without
     * an "address" key makes JSONObject.get throw JSONException back to Cordova.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "ACTION = "+action);
        // Most cases follow one pattern. They parse the first argument as a JSON object, find the
        // connected pipette whose MAC address equals its "address" string, and forward args and
        // callbackContext to it. When no connected pipette matches, they report "pipettePM2 device
        // not found" instead.
        switch (BleAction.valueOf(action)) {
            case startScan: {
                startScan(args, callbackContext);
                break;
            }

            case stopScan: {
                stopScan(args, callbackContext);
                break;
            }

            case connect: {
                connect(args, callbackContext);
                break;
            }

            case getVersions: {
                getallVersion(args, callbackContext);
                break;
            }

            // While a DFU device exists, close always targets it and drops it, whatever address
            // was passed. Otherwise the matching pipette is closed and removed from the list. When
            // no pipette matches, the callback gets no answer at all.
            case close: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                Log.d(TAG, "close pipette : " + pipette.get("address").toString());
                if (mDfuDevice != null){
                    mDfuDevice.close(args, callbackContext);
                    mDfuDevice = null;
                } else {
                    PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                    if (device != null) {
                        device.close(args, callbackContext);
                        mConnectedPipetteList.remove(device);
                    }
                }

                break;
            }

            case getTimeFromLastService:{
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getTimeFromLastService(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getCurrentDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getCurrentDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getFreescaleFirmwareVersion: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                Log.d(TAG, "ACTION = "+action + "pipette info : " + pipette.toString());
                if (device != null) {
                    device.getPipetteIdentification().getFresscaleFirmwareVersion(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getFirmwareVersion: {

                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                Log.d(TAG, "ACTION = "+action + "pipette info : " + pipette.toString());
                if (device != null) {
                    device.getPipetteIdentification().getFirmwareVersion(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getNextServiceDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getNextServiceDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setNextServiceDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().setNextServiceDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteStatus: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                Log.d(TAG, "ACTION = "+action + "pipette info : " + pipette.toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                if (device != null) {
                    device.getPipetteStatus(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteStatusAndReset: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                Log.d(TAG, "ACTION = "+action + "pipette info : " + pipette.toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                if (device != null) {
                    device.getPipetteStatusAndReset(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            // Unlike the other cases, the address is only logged here. Every connected pipette
            // receives setConnectedMode with the same callbackContext, so the page may get one
            // answer per pipette. An empty list yields a single not-found error.
            case setConnectedMode: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                Log.d(TAG, "ACTION = "+action + "pipette info : " + pipette.toString());
                for (PipettePM2Device device : mConnectedPipetteList){
                    if (device != null) {
                        device.setConnectedMode(args, callbackContext);
                    } else {
                        callbackContext.error("pipettePM2 device not found");
                    }
                }
                if (mConnectedPipetteList.size() == 0) {
                    callbackContext.error("pipettePM2 device not found");
                }
                break;
            }
            // After forwarding, the device's mOperationCallbackContext is set to null.
            // setMultiDispenseMode and Undo below do the same.
            case setPIPETMode: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                Log.d(TAG, "ACTION = "+action + "  pipette info : " + pipette.toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                if (device != null) {
                    Log.d(TAG, " setPIPETMode ; address  = "+device.mRxBleDevice.getMacAddress());
                    device.setPIPETMode(args, callbackContext);
                    device.mOperationCallbackContext = null;
                }

                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setMultiDispenseMode: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.setMultiDispenseMode(args, callbackContext);
                    device.mOperationCallbackContext = null;
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case resetAPIQueue: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.resetAPIQueue(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetmanFullIdentifierWithBasicCommand: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getPipetmanFullIdentifierWithBasicCommand(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Routes by file type and by state. When the second argument names a .hex file and a
            // DFU device is connected, the request goes to this class's downloadFirmware. Anything
            // else goes to the pipette named in the first argument. For that pipette, if the last
            // DFU download picked a V3.08.03 file, success is reported at once and nothing is
            // sent.
            case downloadFirmware: {
                if (args.get(1).toString().contains(".hex") && (mDfuDevice != null)){
                    downloadFirmware(args, callbackContext);
                } else {
                    JSONObject pipette = new JSONObject(args.get(0).toString());
                    PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());
                    if (device != null) {
                        if (mVersion3_08_03) {
                            Log.d(TAG, "update version 8 S19 file");
                            callbackContext.success("FREESCALE OK");
                        } else
                            device.downloadFirmware(args, callbackContext);
                    } else
                        callbackContext.error("pipettePM2 device not found");
                }
                break;
            }

            // The storage permission request is asynchronous and does not wait for the user. The
            // image load therefore runs right away with whatever permission is held at that
            // moment.
            case loadFirmwareImage: {
                startcheckApplicationStoragePermission();
                loadFirmwareImage(args, callbackContext);
                break;
            }

            case getPipetteModel: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteModel(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setPipetteModel: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().setPipetteModel(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case checkBootMode: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().checkBootMode(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getSerialNumber: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    Log.d(TAG, "getSerialNumber device = " + device.mRxBleDevice.getName() + " - " +device.mConnectionObservable.toString());
                    device.mPipetteIdentification.getSerialNumber(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getMaxVolume: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getMaxVolume(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getVolumeRange: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getVolumeRange(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getLastServiceDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getLastServiceDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setLastServiceDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().setLastServiceDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getSvcIntervalType: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getSvcIntervalType(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case setSvcIntervalType: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().setSvcIntervalType(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getMountingDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getMountingDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getManufacturer: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getManufacturer(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getDateTime: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getDateTime(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }


            case setDateTime: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.setDateTime(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }


            case getElectronicOrManual: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().getElectronicOrManual(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // This is the only forwarding case that catches a checked exception from the device
            // call. An UnsupportedEncodingException reaches the page as its toString text.
            case getPipetteModelType: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    try {
                        device.getPipetteIdentification().getPipetteModelType(args, callbackContext);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        callbackContext.error(e.toString());
                    }
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // The service-date calculation mode and the threshold below come from the device's
            // activity-info object, not from identification.
            case getCalculModeOfServiceDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteActivityInfo().getCalculModeOfServiceDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getThresholdDurationForDateMode: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteActivityInfo().getThresholdDurationForDateMode(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case activateBootloader: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.activateBootloader(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case setSerialNumber: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.setSerialNumber(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Computed locally from the long in the first argument, with no device involved. A
            // result of -1 from HelperClass is reported as an error; any other value is returned
            // as the day. The month case below works the same way.
            case getDayOfYear: {
                int day = HelperClass.getDayofYear(args.getLong(0));
                if (day != -1 ) {
                    callbackContext.success(day);
                }
                else
                    callbackContext.error("day not found");
                break;
            }

            case getMonthOfYear: {
                int month = HelperClass.getMonthofYear(args.getLong(0));
                if (month != -1 ) {
                    callbackContext.success(month);
                }
                else
                    callbackContext.error("month not found");
                break;
            }

            // Makes the same device call as the pipette branch of downloadFirmware, but without
            // the V3.08.03 shortcut. The storage permission request does not gate the download,
            // because it returns before the user answers.
            case updateFreescale:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    startcheckApplicationStoragePermission();
                    device.downloadFirmware(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Needs a DFU device created by connect. Without one it reports an error and never
            // touches a pipette.
            case sendImageSizeToDFU: {
                if (mDfuDevice != null){
                    mDfuDevice.sendImageSizeToDFU(args, callbackContext);
                }else {
                    callbackContext.error("DfuDevice not defined");
                }
                break;
            }
            // Service-interval cycle and day counts are read and written through the device's
            // mPipetteService object. The counter cases that follow go through mPipetteCounters.
            case getPipetteCyclesNumberBetweenServices: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteService.getNbOfCyclesBetweenServices(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setPipetteCyclesNumberBetweenServices: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteService.setNbOfCyclesBetweenServices(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getPipetteDayNumberBetweenServices: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteService.getPipetteDayNumberBetweenServices(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setPipetteDayNumberBetweenServices: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteService.setPipetteDayNumberBetweenServices(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteCountersOfOneDay: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getPipetteCountersOfOneDay(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case resetPipetteCountersOfOneDay: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.resetPipetteCountersOfOneDay(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setPipetteCountersOfOneDay: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.setPipetteCountersOfOneDay(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteCountersOfOneMonth: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getPipetteCountersOfOneMonth(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case resetPipetteCountersOfOneMonth: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.resetPipetteCountersOfOneMonth(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteCountersOfOneYear: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getPipetteCountersOfOneYear(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case resetAllPipetteCounters: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.resetAllPipetteCounters(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getPipetteCountersOfAPeriod: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getPipetteCountersOfAPeriod(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getPipetteTotalCyclesCounter: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getPipetteTotalCyclesCounter(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setMountingDate: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.getPipetteIdentification().setMountingDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case resetPipetteTotalCyclesCounter: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.resetPipetteTotalCyclesCounter(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Undo is handled by the pipetting-mode object. Like the two mode setters above, it
            // leaves the device's mOperationCallbackContext null afterwards.
            case Undo: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipettingMode.undoCommand(args, callbackContext);
                    device.mOperationCallbackContext = null;
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getCountersFromFirstPipetting:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getCountersFromFirstPipetting(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            // This case and the two after it all forward to getAppCountersFromFirstPipetting with
            // the same arguments. Any difference in what they return depends on those arguments or
            // on the device's state.
            case getFreeAPPCounterFromFirstPipeting:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersFromFirstPipetting(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPilotCounterFromFirstPipeting:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersFromFirstPipetting(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetCoachCounterFromFirstPipeting:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersFromFirstPipetting(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // This case and the two after it share one call, getAppCountersBetweenTwoDate. The
            // per-day total case below uses getTotalCountersBetweenTwoDate instead.
            case getFreeAppCounterBetweenTwoDate:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersBetweenTwoDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipetteCoachCounterBetweenTwoDate:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersBetweenTwoDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case getPipettePilotCounterBetweenTwoDate:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getAppCountersBetweenTwoDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case setApplicationId:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.setApplicationID(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getCounterTotalCyclePerDay:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteCounters.getTotalCountersBetweenTwoDate(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            case runPipetteCustomAspirate:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    callbackContext.error("not impl");
                    device.mOperationCallbackContext = callbackContext;
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }
            // Starting a mode goes through mPipettingMode, whereas setPIPETMode and
            // setMultiDispenseMode above call the device itself. These start cases do not clear
            // mOperationCallbackContext.
            case startPIPETMode:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipettingMode.startPIPETMode(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case startMultiDispenseMode:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipettingMode.startMultiDispenseMode(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Answers with the same getMaxVolume call that the getMaxVolume action uses, reached
            // here through the mPipetteIdentification field.
            case getVolumeLimit:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.getMaxVolume(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getReadjustmentIndicator:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.getReadjustmentIndicator(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getLockConfigurationStatus:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.getLockConfigurationStatus(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getButtonBeepStatus:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.getButtonBeepStatus(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case setVolumeLimit: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.setVolumeLimit(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case setButtonBeepStatus: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.setButtonBeepStatus(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case setLockConfigurationStatus: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.setLockConfigurationStatus(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case getAllPipetteProtocols: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.getAllPipetteProtocols(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }


            // Protocol download is the only action handled by mCustomMode. Listing and erasing
            // protocols go through identification.
            case downloadProtocol: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mCustomMode.downloadProtocol(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case eraseProtocol: {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.mPipetteIdentification.eraseProtocol(args, callbackContext);
                } else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case activateFreescaleBoot:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.activateFreescaleBoot(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            case runDataMigration:
            {
                JSONObject pipette = new JSONObject(args.get(0).toString());
                PipettePM2Device device = getPipetteFromConnectedDevice(pipette.get("address").toString());

                if (device != null) {
                    device.runDataMigration(args, callbackContext);
                }
                else
                    callbackContext.error("pipettePM2 device not found");
                break;
            }

            // Constants without a case of their own land here, such as
            // getDataFromManufacturerBytes or getPipettingCounterForOneDay. execute then returns
            // true and the callback is never answered.
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the context, callback and arguments in fields first, because the permission and
     * settings steps may finish later in other callbacks that need all three.
     */
    private void startScan(CordovaArgs args, CallbackContext callbackContext) {

        mContext = this.webView.getContext();
        mScanCallbackContext = callbackContext;
        mScanArgs = args;
        startScanCheckApplicationLocationPermission();
    }

    /**
     * Re-entered after each granted permission, so the steps run in a fixed order: coarse-location
     * permission, then, on Android M and later, the system location switch, then the scan. Before
     * M the switch is not checked and the scan starts at once.
     */
    private void startScanCheckApplicationLocationPermission()
    {
        if(!cordova.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
            cordova.requestPermission(this, PERMISSION_REQUEST_COARSE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            startScanImpl(mScanArgs, mScanCallbackContext);
        }
        else
        {
            if (isSystemLocationEnabled(mContext))
                startScanImpl(mScanArgs, mScanCallbackContext);
            else
            {
                // The dialog ends in one of two ways. Open System Settings shows the settings
                // screen, whose return onActivityResult handles under code 2. Cancel fails the
                // scan callback and clears it.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                builder.setTitle("Please enable Location in System Settings");
                builder.setMessage("Location setting needs to be turned On for Bluetooth scanning to work");
                // Captured because inside the anonymous listener this refers to the listener,
                // while startActivityForResult needs the plugin in order to deliver the result
                // back to onActivityResult.
                final velnotiaApiPlugin plugin = this;
                builder.setPositiveButton("Open System Settings",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        cordova.startActivityForResult(plugin, intent, ACTIVITY_REQUEST_ENABLE_LOCATION);
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mScanCallbackContext.error("System Location is off");
                        mScanCallbackContext = null;
                    }
                });
                android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Asks only when the permission is missing and returns at once. Callers carry on without
     * waiting for the user's answer.
     */
    private void startcheckApplicationStoragePermission()
    {
        if(!cordova.hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE))
            cordova.requestPermission(this, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Sends an OK result while telling Cordova to keep the JavaScript callback alive, so one
     * startScan call can receive one result per accepted advertisement. A null context, as after a
     * reported failure, is skipped without any message.
     */
    private void keepCallback(final CallbackContext callbackContext, JSONObject message) {
        PluginResult r = new PluginResult(PluginResult.Status.OK, message);
        r.setKeepCallback(true);
        if (callbackContext != null)
            callbackContext.sendPluginResult(r);
    }

    /**
     * On API 19 and later, reads the LOCATION_MODE setting. If the setting is missing, the mode
     * stays LOCATION_MODE_OFF and the answer is false. Before 19, any non-empty allowed-providers
     * string counts as enabled.
     */
    private boolean isSystemLocationEnabled(Context context) {
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (android.provider.Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Only the coarse-location request code is acted on. A denial fails and clears the scan
     * callback. A grant runs the check again, so the system location switch is tested next. Only
     * the first grant result is read, matching the single permission requested.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if (PERMISSION_REQUEST_COARSE_LOCATION == requestCode) {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                mScanCallbackContext.error("Location permission not granted");
                mScanCallbackContext = null;
            }
            else
                startScanCheckApplicationLocationPermission();
        }
    }

    /**
     * Runs when the user comes back from the location settings screen. The null check skips a scan
     * that was already failed. resultCode is not consulted; the location setting itself is read
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (ACTIVITY_REQUEST_ENABLE_LOCATION == requestCode && mScanCallbackContext != null) {
            if (isSystemLocationEnabled(mContext))
                startScanImpl(mScanArgs, mScanCallbackContext);
            else {
                mScanCallbackContext.error("System Location is off");
                mScanCallbackContext = null;
            }
        }
    }

    /**
     * Scans with no service filter and reports each accepted advertisement as JSON on the kept
     * scan callback. Devices without a name are dropped. The DFU device is passed through as is.
     * Every other device must carry both a complete local name and manufacturer data, and its
     * manufacturer data must have the length that its service UUID record calls for.
     */
    private void startScanImpl(CordovaArgs args, CallbackContext callbackContext) {
        UUID[] serviceUUIDs = null;
        try {
            JSONArray uuids = args.getJSONArray(0);
            if (uuids != null) {
                serviceUUIDs = new UUID[uuids.length()];
                for (int i=0;i<uuids.length();i++) {
                    UUID uuid = UUID.fromString(uuids.getString(i));
                    serviceUUIDs[i]=uuid;
                }
            }
        }
        catch (JSONException ex)
        {

        }

        // A new client for each scan. connect uses it later to get the DFU device by MAC address.
        rxBleClient = RxBleClient.create(mContext);
        mScansubscription = rxBleClient.scanBleDevices()
                .subscribe(
                        ScanResult -> // Process scan results here.
                        {
                            if (ScanResult.getBleDevice().getName() != null) {

                                JSONObject jsonObject = new JSONObject();
                                Log.d(TAG, "name  = " + ScanResult.getBleDevice().getName());

                                jsonObject.put("address", ScanResult.getBleDevice().getMacAddress());
                                jsonObject.put("rssi", ScanResult.getRssi());
                                jsonObject.put("name", ScanResult.getBleDevice().getName());
                                // The raw scan record is sent base64-encoded without line breaks,
                                // so the page can decode the full advertisement itself.
                                jsonObject.put("scanRecord", Base64.encodeToString(ScanResult.getScanRecord(), Base64.NO_WRAP));
                                // The DFU device is reported without any record checks, and its
                                // advertisementData keys are filled with empty strings.
                                if (ScanResult.getBleDevice().getName().equals(DFU_DEVICE_NAME)) {
                                    JSONObject advData = new JSONObject();
                                    advData.put("kCBAdvDataServiceUUIDs", "");
                                    advData.put("kCBAdvDataLocalName", "");
                                    jsonObject.put("advertisementData", advData);

                                    keepCallback(mScanCallbackContext, jsonObject);
                                } else {
                                    // Records are parsed once per result. A result with no
                                    // records, or missing either required type, is dropped without
                                    // any message to the page.
                                    Map<Integer, byte[]> records = getRecords(ScanResult.getScanRecord());

                                    if ((records.size() == 0) || !isValidDevice(records)) {
                                    } else {

                                        JSONObject advData = new JSONObject();
                                        advData.put("kCBAdvDataManufacturerData", Base64.encodeToString(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA), Base64.NO_WRAP));
                                        // The name bytes are decoded with the platform's default
                                        // charset.
                                        advData.put("kCBAdvDataLocalName", new String(records.get(DATA_TYPE_LOCAL_NAME_COMPLETE)));

                                        if (records.containsKey(DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE)) {
                                            // Read as two big-endian longs, most significant
                                            // first, so the UUID string shows the bytes in
                                            // advertisement order. A record shorter than 16 bytes
                                            // makes getLong throw BufferUnderflowException. RxJava
                                            // hands that to the error handler below and ends the
                                            // scan.
                                            ByteBuffer ServiceUUID_IS = ByteBuffer.wrap(records.get(DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE));
                                            ServiceUUID_IS.order(ByteOrder.BIG_ENDIAN);
                                            long high = ServiceUUID_IS.getLong();
                                            long low = ServiceUUID_IS.getLong();
                                            UUID uuid = new UUID(high, low);

                                            JSONArray UUIDS = new JSONArray();
                                            UUIDS.put(uuid.toString());
                                            advData.put("kCBAdvDataServiceUUIDs", UUIDS);

                                            jsonObject.put("advertisementData", advData);

                                            JSONObject mfct = new JSONObject();
                                            // Every reported manufacturerJSON carries status 0.
                                            // protocol_version 13398 marks the old layout and
                                            // 14444 the new one, and connect reads these values
                                            // back to set mOldDevice.
                                            mfct.put("status", 0);

                                            // Old layout: the manufacturer data must be exactly 11
                                            // bytes. The serial is bytes 3 to 9, taken as bytes 2
                                            // to 10 and then 1 to 7 of that slice. Each byte
                                            // becomes a character, and a zero byte becomes the
                                            // digit 0. For example, the bytes A, B, 0, 1, 2, 3, 4
                                            // give the serial AB01234.
                                            if (HelperClass.bytesToHex(Objects.requireNonNull(records.get(DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE))).equals(OLD_UUIDS)) {
                                                System.out.println("OLD");
                                                Log.d(TAG, "" + HelperClass.bytesToHex(Objects.requireNonNull(records.get(DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE))));
                                                if (Objects.requireNonNull(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)).length == 11) {
                                                    mfct.put("protocol_version", 13398);
                                                    String SerialNumbers = "";
                                                    byte[] SerialNumberTable = extractBytes(extractBytes(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA), 2, 9), 1, 7);
                                                    for (byte SerialNumberTable1 : SerialNumberTable) {
                                                        if (SerialNumberTable1 != 0) {
                                                            SerialNumbers += (char) SerialNumberTable1;
                                                        } else {
                                                            SerialNumbers += "0";
                                                        }
                                                    }
                                                    mfct.put("serial_number", SerialNumbers);
                                                    jsonObject.put("manufacturerJSON", mfct);
                                                    Log.d(TAG, "scanned device : " + jsonObject.toString() + "\n");
                                                    keepCallback(mScanCallbackContext, jsonObject);
                                                }
                                            } else if (HelperClass.bytesToHex(Objects.requireNonNull(records.get(DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE))).equals(NEW_UUIDS)) {
                                                if (Objects.requireNonNull(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)).length == 12) {
                                                    mfct.put("protocol_version", 14444);
                                                    byte[] manifData = extractBytes(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA), 2, 10);
                                                    mfct.put("serial_number", getDataFromManufacturerBytes(manifData).get("serial_number"));
                                                    jsonObject.put("manufacturerJSON", mfct);
                                                    Log.d(TAG, "scanned device  : " + jsonObject.toString() + "\n");
                                                    keepCallback(mScanCallbackContext, jsonObject);
                                                }
                                            }

                                        } else {
                                            // Without a 128-bit service UUID record, a fixed UUID
                                            // string is reported and only the 12-byte new layout
                                            // is accepted. Here advertisementData is attached and
                                            // logged before the length check.
                                            JSONArray UUIDS = new JSONArray();
                                            UUIDS.put("9fcadc24-0ee5-a9e0-93f3-a3b50100406f");
                                            advData.put("kCBAdvDataServiceUUIDs", UUIDS);
                                            jsonObject.put("advertisementData", advData);

                                            JSONObject mfct = new JSONObject();
                                            mfct.put("status", 0);


                                            Log.d(TAG,"scanned device : "+jsonObject.toString()+"\n");

                                            if(Objects.requireNonNull(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)).length == 12)
                                            {
                                                mfct.put("protocol_version", 14444);
                                                byte[]  manifData = extractBytes(records.get(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA), 2, 10);
                                                mfct.put("serial_number", getDataFromManufacturerBytes(manifData).get("serial_number"));
                                                jsonObject.put("manufacturerJSON", mfct);
                                                Log.d(TAG,"scanned device   : "+jsonObject.toString()+"\n");
                                                keepCallback(mScanCallbackContext, jsonObject);
                                            }

                                        }

                                    }
                                }
                            }
                        },
                        throwable -> {
                            // Handle an error here.
                            Log.e(TAG, "SCAN ERROR " + throwable.toString());
                            // An error ends the RxJava subscription, so the scan stops and the
                            // page gets one final error. An exception thrown inside the result
                            // handler above also arrives here.
                            mScanCallbackContext.error("no pipette found");
                        }
                );

    }

    /**
     * Splits a scan record into advertising structures, each a length byte followed by that many
     * bytes: a type byte, then its data. The map is keyed by unsigned type, so a later structure
     * of the same type replaces an earlier one, and an empty array gives an empty map. Example:
     * the bytes 02 01 06 give length 2, type 1 and data {06}, and the index moves from 1 to 3.
     */
    public Map<Integer, byte[]> getRecords(byte[] scanRecord)
    {
        Map<Integer, byte[]> records = new HashMap<>();
        int index = 0;
        while (index < scanRecord.length)
        {
            // Masked so that lengths from 128 to 255 stay positive instead of turning negative.
            int length = scanRecord[index++] & 0xFF;
            //Zero value indicates that we are done with the record now
            if (length == 0)  break;
            //A record that would run past the end of the scan data is incomplete
            if (length > scanRecord.length - index)  break;
            // Read signed, so 0xFF is -1 here. That still passes the zero test, and the key is
            // masked back to 255 below.
            int type = scanRecord[index];
            //if the type is zero, then we are past the significant section of the data,
            // and we are thus done
            if (type == 0)  break;

            // The data starts after the type byte and ends length bytes after it, so a length of 1
            // gives an empty array.
            byte[] data = Arrays.copyOfRange(scanRecord, index + 1, index + length);
            records.put(type & 0xFF,data);
            //Advance
            index += length;
        }

        return records;
    }

    /**
     * True only when both the complete local name and the manufacturer data records are present.
     * Once this passes, the scan reads both records without checking them again.
     */
    public  boolean isValidDevice(Map<Integer, byte[]> records)
    {
        if (!records.containsKey(DATA_TYPE_LOCAL_NAME_COMPLETE)
                || !records.containsKey(DATA_TYPE_MANUFACTURER_SPECIFIC_DATA)) {
            return false;
        }

        return true;
    }

    /**
     * Formats each byte as 0x followed by two uppercase hex digits. Formatter treats a negative
     * byte as unsigned, so {10, -1} gives [ 0x0A 0xFF ].
     */
    public static String print(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (byte b : bytes) {
            sb.append(String.format("0x%02X ", b));
        }
        sb.append("]");
        return sb.toString();
    }

    // Layout: 2 serial chars, 3-byte serial number, 4-byte last service timestamp, 1 battery byte
    private JSONObject getDataFromManufacturerBytes(byte[] ManufacturerBytes) throws JSONException {
        // Any input other than exactly ten bytes, null included, returns an empty object. A caller
        // that then asks for serial_number with get would receive a JSONException.
        JSONObject json = new JSONObject();
        // A five-character buffer that right-aligns the decimal part of the serial behind leading
        // zeros.
        StringBuilder IntegerSerialStr = new StringBuilder("00000");
        StringBuffer serialNumberString = new StringBuffer();
        String strTmp;
        int timestamp;
        if (ManufacturerBytes != null && ManufacturerBytes.length == 10) {

            // A zero byte becomes the digit 0, so the prefix always adds exactly two characters.
            byte[] serialNumber_part1 = extractBytes(ManufacturerBytes, 0, 2);
            for (byte byteTmp : serialNumber_part1) {
                if (byteTmp != 0)
                    serialNumberString.append((char) byteTmp);
                else
                    serialNumberString.append("0");
            }

            byte[] serialNumber_part2 = extractBytes(ManufacturerBytes, 2, 3);
            // The three bytes are read as one unsigned big-endian number. For example, the bytes
            // 00 30 39 give the hex text 003039, which is 12345 in decimal.
            strTmp = String.valueOf(Integer.parseInt(HelperClass.bytesToHex(serialNumber_part2), 16));

            // Digits are copied from the right, so 123 becomes 00123. A value above 99999 has six
            // or more digits; the index 4 - i then goes negative, and setCharAt throws
            // StringIndexOutOfBoundsException.
            for (int i = 0; i < strTmp.length(); i++) {
                IntegerSerialStr.setCharAt((4 - i), strTmp.charAt((strTmp.length() - 1 - i)));
            }

            serialNumberString.append(IntegerSerialStr);

            byte[] lastServiceDate = extractBytes(ManufacturerBytes, 5, 4);
            // ByteBuffer reads big-endian by default, and the result is signed, so a first byte of
            // 0x80 or more gives a time before the epoch.
            timestamp = (ByteBuffer.wrap(lastServiceDate)).getInt();
            // Widened to long before multiplying by 1000. Seconds times 1000 overflows an int once
            // the value passes 2147483, which is about 24.8 days.
            Date date = new Date(timestamp * 1000L);
            // Formatted in UTC with a literal Z appended. A timestamp of 86400 formats as exactly
            // one day after the epoch, at midnight.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Stored in the JSON as a signed byte, so battery values above 127 appear negative.
            byte batteryLevel = ManufacturerBytes[9];

            json.put("serial_number", serialNumberString);
            json.put("battery_level", batteryLevel);
            json.put("last_calibration_date", f.format(date));
        }
        return json;
    }

    /**
     * Copies len bytes, starting at index who, into a new array. A range past the end of the
     * source makes System.arraycopy throw IndexOutOfBoundsException, and a null source throws
     * NullPointerException.
     */
    private static byte[] extractBytes(byte[] scanRecord, int who, int len)
    {
        byte[] bytes = new byte[len];
        System.arraycopy(scanRecord, who, bytes, 0,len );
        return bytes;
    }

    /**
     * Disposes the latest scan subscription. The scan callback field is left as it is, and the
     * callback passed here is never answered.
     */
    private void stopScan(CordovaArgs args, CallbackContext callbackContext) {
        System.out.print("STOP  SCAN");
        if (mScansubscription!= null)
        {
            mScansubscription.dispose();
        }
    }

    /**
     * Parses the device JSON from the first argument, in the shape the scan reported. For a
     * non-DFU device, protocol_version in manufacturerJSON sets mOldDevice. A parse error is only
     * printed.
     */
    private void connect(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        String deviceMacAddress = "";
        JSONObject device = null;
        try {
            device = new JSONObject(args.get(0).toString());
            deviceMacAddress = device.get("address").toString();
            if( !device.get("name").toString().equals(DFU_DEVICE_NAME) ) {
                JSONObject manuData = new JSONObject(device.get("manufacturerJSON").toString());
                if (manuData.get("protocol_version").toString().equals("13398")) {
                    mOldDevice = true;
                } else if (manuData.get("protocol_version").toString().equals("14444")) {
                    mOldDevice = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        assert device != null;
        // The DFU device is built from the BLE client of the last scan. It receives the current
        // image, which is still null if no firmware has been loaded yet; a later downloadFirmware
        // replaces it.
        if (device.get("name").toString().equals(DFU_DEVICE_NAME)) {
             RxBleDevice rxBleDevice = rxBleClient.getBleDevice(deviceMacAddress);
             mDfuDevice = new DfuDevice(rxBleDevice);
             mDfuDevice.image = image;
             mDfuDevice.DfuDeviceConnect(callbackContext);
        } else {
            // A new device object is built for every request. contains relies on
            // PipettePM2Device's equals to spot one that is already connected, and only a new one
            // is connected and added. When it is already in the list, the callback gets no answer
            // here.
            PipettePM2Device Pipette = new PipettePM2Device(mContext, deviceMacAddress);
            Pipette.initNusUUIDs(mOldDevice);
            if (!mConnectedPipetteList.contains(Pipette)) {
                Pipette.PipettePm2Connect(callbackContext);
                mConnectedPipetteList.add(Pipette);
            }
        }
    }

    //////////////// DFU

    public void downloadFirmware(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Sets up log4j's basic console configuration before the firmware loader runs.
        BasicConfigurator.configure();
        File file ;
        // Argument 1 is the file name, and argument 3 decides how the file is found. True uses
        // that exact name under FIRMWARE on external storage. False takes the first .hex file that
        // listFiles returns there, and that order is not defined.
        if(args.getString(1).contains(".hex")) {
            if (args.getBoolean(3)) {
                file = new File(Environment.getExternalStorageDirectory() + "/FIRMWARE/"+args.getString(1));
            } else {
                file = null;
                File dir =new File(Environment.getExternalStorageDirectory() + "/FIRMWARE");
                File[] file_list =dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                       return pathname.getPath().endsWith(".hex");
                    }
                });

                if (file_list != null && file_list.length != 0) {
                    file = file_list[0];
                    System.out.println("nordic = " + file_list[0]);
                }
            }

            // A missing file, a missing directory and an empty directory all end in "firmware file
            // not found".
            if (file != null && file.exists()) {
                Log.d(TAG,"after file: exists " + file.exists() + ", length " + file.lastModified() + ", last modified " + file.lastModified());
                // Sets mVersion3_08_03 for later pipette downloadFirmware calls. Both the
                // lower-case and upper-case extension count.
                if (file.getName().contains("V3.08.03.hex") || file.getName().contains("V3.08.03.HEX"))
                {
                    mVersion3_08_03 = true;
                    Log.d(TAG, "update version 8 "+file);
                }
                else
                    mVersion3_08_03 = false;

                Toast.makeText(mContext, "DFU start OK  : " + Environment.getExternalStorageDirectory() + "/V3.09.02.hex" , Toast.LENGTH_LONG).show();

                try {
                    // A load failure is reported, and the method returns before the DFU device is
                    // touched.
                    image = getImage(file);
                } catch (Exception e) {
                    callbackContext.error("getImage ERROR" + e);
                    e.printStackTrace();
                    return;
                }
                // execute calls this method only while mDfuDevice is set, and any other caller
                // needs the same guarantee.
                mDfuDevice.image = image;
                mDfuDevice.updateFirmware(args, callbackContext);
            } else {
                callbackContext.error("firmware file not found");
            }
        }
        else {
            callbackContext.error("firmware file not found : " + Environment.getExternalStorageDirectory() + "/V3.09.02.hex");
            Toast.makeText(mContext, "firmware file not found : " + Environment.getExternalStorageDirectory() + "/V3.09.02.hex", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads a fixed file from the root of external storage into image without connecting anything.
     * The next connect to a DFU device passes that image on. A failure is only printed, and the
     * callback is left unanswered.
     */
    public void loadFirmwareImage(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        BasicConfigurator.configure();
        File file;
        file = new File(Environment.getExternalStorageDirectory() + "/V3.09.01.hex");

        Log.d(TAG,"after file: exists " + file.exists() + ", length " + file.lastModified() + ", last modified " + file.lastModified());

        try {
            image = getImage(file);
            callbackContext.success();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads BLE component firmware through FirmwareLoader and writes each segment's data back to
     * back, in list order, with nothing between segments. Load errors propagate to the caller.
     */
    private byte[] getImage(File file) throws Exception{
        // Load firmware datas
        List<FirmwareData> firmwareDataset = FirmwareLoader.load(ComponentType.BLE, file);

        // Concatenate the binary datas into one image
        ByteArrayOutputStream baos = new ByteArrayOutputStream( );
        try
        {
            for( FirmwareData fd : firmwareDataset )
            {
                baos.write(fd.getData());
            }
        }
        catch (IOException e)
        {
        }
            return baos.toByteArray( );
    }

    /**
     * Lists the .S19 files in the FIRMWARE directory and returns their names, without extension,
     * as a JSON array. A missing or empty directory yields "no firmware found". split takes a
     * regular expression, so the dot matches any character: "PM2.S19" gives "PM2", but "AS19B.S19"
     * first matches at "AS19" and yields an empty string.
     */
    private void getallVersion(CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        JSONArray json = new JSONArray();

        File dir =new File(Environment.getExternalStorageDirectory() + "/FIRMWARE");
            File[] file_list =dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getPath().endsWith(".S19");
                }
            });

            if (file_list != null && file_list.length != 0) {
                for (int i = 0; i < file_list.length;i++)
                {
                    System.out.println("version = "+file_list[i].getName());
                    System.out.println("version  = "+file_list[i].getName().split(".S19")[0]);

                    json.put(i,file_list[i].getName().split(".S19")[0]);
                }
                callbackContext.success(json);
            } else {

                callbackContext.error("no firmware found");
            }



    }

    /**
     * Returns the first connected pipette whose MAC address equals the given string exactly, or
     * null when none does. The comparison is case-sensitive, so the page must send the address in
     * the form the scan reported.
     */
    private PipettePM2Device getPipetteFromConnectedDevice(String deviceAddress){
        PipettePM2Device pipette = null;
        for (PipettePM2Device device : mConnectedPipetteList)
        {
            if (device.mRxBleDevice.getMacAddress().equals(deviceAddress)) {
                pipette = device;
                break;
            }
        }
        return pipette;
    }

    private void printConnectedPipette(){
        for (PipettePM2Device device : mConnectedPipetteList) {
            Log.d(TAG," name : "+device.mRxBleDevice.getName()+" -add : "+device.mRxBleDevice.getMacAddress());
        }
    }

}
