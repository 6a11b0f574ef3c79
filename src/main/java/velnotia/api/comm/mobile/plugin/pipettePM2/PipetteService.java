/*
 * Builds requests that read or set the cycle and day intervals between pipette services. Each
 * method parses the device JSON from args[0]; for one protocol_version it answers NONE at once.
 * Otherwise it builds a UnifiedProtocol packet for the NORDIC device with the COMMAND action. It
 * wraps that packet, the callback, an operation code and the method name in a PipetteNusOperation
 * and appends it to the shared list. None of these methods answers the callback on that path; the
 * operation carries it.
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.util.Log;

import velnotia.api.comm.mobile.plugin.protocol.PipetteNusOperation;
import velnotia.api.comm.mobile.plugin.protocol.UnifiedProtocol;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class PipetteService {

    /**
     * The caller's list itself is kept, not copied, so every operation added here is visible to
     * all holders of the same list.
     */
    private List<PipetteNusOperation> mOperationList;
    private static final String TAG = "PipetteService";

    PipetteService (List<PipetteNusOperation> list) {

        this.mOperationList = list;

    }


    /**
     * Reads only args[0] and builds the SVC_GET_CYC packet with no parameters.
     */
    public void getNbOfCyclesBetweenServices(CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getNbOfCyclesBetweenServices ...");
        JSONObject deviceJSON = new JSONObject(args.get(0).toString());
        JSONObject pipetteJSON = new JSONObject(deviceJSON.get("manufacturerJSON").toString());

        // This protocol_version gets NONE at once, and no operation is queued.
        if (pipetteJSON.get("protocol_version").toString().equals("13398")){
            callbackContext.success("NONE");
        }
        else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD;
            CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_CYC);
            Log.d(TAG, "CMD = " + CMD);
            // Holds the callback, the operation code, the UTF-8 packet bytes and the method name,
            // and is appended at the end of the list.
            PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_NB_CYC_BETWEEN_SERVICES, CMD.getBytes(StandardCharsets.UTF_8), "getNbOfCyclesBetweenServices");
            if (operation != null) {
                this.mOperationList.add(operation);
            }
        }
    }


    /**
     * args[1] is converted with toString before it becomes the packet parameter, so both a number
     * and a string are accepted.
     */
    public void setNbOfCyclesBetweenServices (CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "setNbOfCyclesBetweenServices ...");
        JSONObject deviceJSON = new JSONObject(args.get(0).toString());
        JSONObject pipetteJSON = new JSONObject(deviceJSON.get("manufacturerJSON").toString());

        if (pipetteJSON.get("protocol_version").toString().equals("13398")){
            callbackContext.success("NONE");
        }
        else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD;
            CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_SET_CYC, args.get(1).toString());
            Log.d(TAG, "CMD = " + CMD);
            PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_NB_CYC_BETWEEN_SERVICES, CMD.getBytes(StandardCharsets.UTF_8), "setNbOfCyclesBetweenServices");
            if (operation != null) {
                this.mOperationList.add(operation);
            }
        }
    }

    /**
     * Same flow as the cycle getter, but with the SVC_GET_DAY packet and the day operation code.
     */
    public void getPipetteDayNumberBetweenServices (CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "getPipetteDayNumberBetweenServices ...");
        JSONObject deviceJSON = new JSONObject(args.get(0).toString());
        JSONObject pipetteJSON = new JSONObject(deviceJSON.get("manufacturerJSON").toString());

        if (pipetteJSON.get("protocol_version").toString().equals("13398")){
            callbackContext.success("NONE");
        }
        else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD;
            CMD = Uproto.createNewPacketWithoutParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_GET_DAY);
            Log.d(TAG, "CMD = " + CMD);
            PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.GET_NB_DAY_BETWEEN_SERVICES, CMD.getBytes(StandardCharsets.UTF_8), "getPipetteDayNumberBetweenServices");
            if (operation != null) {
                this.mOperationList.add(operation);
            }
        }

    }

    /**
     * Same flow as the cycle setter, but with SVC_SET_DAY; it also replies NONE for the same
     * protocol_version.
     */
    public void setPipetteDayNumberBetweenServices (CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        Log.d(TAG, "setPipetteDayNumberBetweenServices ...");
        JSONObject deviceJSON = new JSONObject(args.get(0).toString());
        JSONObject pipetteJSON = new JSONObject(deviceJSON.get("manufacturerJSON").toString());

        if (pipetteJSON.get("protocol_version").toString().equals("13398")){
            callbackContext.success("NONE");
        }
        else {

            UnifiedProtocol Uproto = new UnifiedProtocol();
            String CMD;
            // The parameter is read with getString here, not with get and toString.
            CMD = Uproto.createNewPacketWithParams(UnifiedProtocol.Device.NORDIC, UnifiedProtocol.Action.COMMAND, UnifiedProtocol.PipetteCommand.SVC_SET_DAY, args.getString(1));
            Log.d(TAG, "CMD = " + CMD);
            PipetteNusOperation operation = new PipetteNusOperation(callbackContext, PipetteNusOperation.NusOperationCode.SET_NB_DAY_BETWEEN_SERVICES, CMD.getBytes(StandardCharsets.UTF_8), "setPipetteDayNumberBetweenServices");
            if (operation != null) {
                this.mOperationList.add(operation);
            }
        }

    }






}
