/*
 * Reads bundled JSON assets describing the gateway, end devices, agent authentication and IoT
 * configuration, and keeps a gateway snapshot in the app's private storage. Each loader goes
 * through loadAsset, which takes the Android context from ContextManager and reads the whole asset
 * as UTF-8 text. The text is then wrapped in a JSONObject or bound by Gson onto the model classes.
 * loadGateway replaces IDs with the configured gatewayId, so ConfigurationManager must hold that
 * key first. writeGateway and deleteFiles both act on virtualgateway.json in internal storage.
 */
package com.ralmevio.velnotia.api.helpers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.core.model.Action;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.Service;
import com.ralmevio.eobject.core.model.Subscription;
import com.ralmevio.velnotia.api.managers.ContextManager;
import com.ralmevio.velnotia.api.pipette.PipetteType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AssetsHelper {

    private static final String TAG = "@@AssetsHelper";

    /**
     * GATEWAY_FILE names a read-only asset, while VIRTUAL_GATEWAY_FILE names a file in internal
     * storage that writeGateway creates and deleteFiles removes.
     */
    private static final String GATEWAY_FILE = "gateway.json";
    private static final String VIRTUAL_GATEWAY_FILE = "virtualgateway.json";

    /**
     * Binds gateway.json with GsonHelper's date-aware Gson, then overwrites the asset's ID with
     * the configured gatewayId; invalid asset JSON surfaces as JSONException.
     */
    public static Gateway loadGateway() throws JSONException {
        Log.i(TAG, "loadGateway");

        // get configuration gateway
        String gatewayJSON = loadAsset(GATEWAY_FILE);

        // convert to object
        Gateway result = GsonHelper.parseGateway( new JSONObject(gatewayJSON));

        // set unique gateway ID
        result.setId( ConfigurationManager.getInstance().getString("gatewayId"));
        Log.i(TAG, "loadGateway result id:" + result.getId());

        // heartBeat subscriptions get an id derived from the gateway id
        for(Service s : result.getServices()){
            // Only actions named heartBeat under the service named notification are rewritten;
            // with gatewayId GW1 each such subscription becomes GW1-heartBeat, so several of them
            // would share one ID.
            if(s.getName().equals("notification")){
                for(Action a : s.getActions()){
                    if(a.getName().equals("heartBeat")){
                        for (Subscription sub : a.getSubscriptions()){
                            Log.i(TAG, "loadGateway sub:" + sub);
                            sub.setId(ConfigurationManager.getInstance().getString("gatewayId") + "-heartBeat");
                            Log.i(TAG, "loadGateway sub:" + sub);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Serialises with a plain Gson, without GsonHelper's date handling, and stores the text
     * privately; write failures are only logged by writeFile and never reach the caller.
     */
    public static void writeGateway(Gateway gateway) throws JSONException {
        Gson gson = new Gson();
        JSONObject object = new JSONObject(gson.toJson(gateway));
        Log.i(TAG,"writeGateway object="+object);
        writeFile(VIRTUAL_GATEWAY_FILE, object);
    }

    /**
     * PIPETMAN and any type not listed in the switch both load endDevice-pipetman.json.
     */
    public static EndDevice loadDevice(PipetteType pipetteType) throws JSONException {
        Log.i(TAG, "loadPipette pipetteType="+pipetteType);

        String deviceJSON;
        switch(pipetteType) {
            case MF_BUTTON:
                deviceJSON = loadAsset( "endDevice-button.json");
                break;
            case PIPETMAN:
                Log.i(TAG,"loadAsset PIPETMAN");
                deviceJSON = loadAsset( "endDevice-pipetman.json");
                break;
            case ALBY:
                deviceJSON = loadAsset( "endDevice-alby.json");
                break;
            default:
                deviceJSON = loadAsset( "endDevice-pipetman.json");
                break;
        }

        EndDevice result = null;
        // An empty asset yields a null device, so callers must handle null.
        if ( ! deviceJSON.isEmpty()) {
            JSONObject object = new JSONObject(deviceJSON);
            // serializeNulls only affects writing; for this read the plain Gson has no custom Date
            // adapter, unlike GsonHelper.getGson.
            Gson gson = new GsonBuilder().serializeNulls().create();
            result = gson.fromJson(object.toString(), EndDevice.class);
        }
        return result;
    }

    /**
     * Returns the asset as a raw JSONObject without binding it to a model; loadIoTCfg does the
     * same for iot-cfg.json.
     */
    public static JSONObject loadAuth() throws JSONException {
        Log.i(TAG, "loadAuth");
        String authJSON = loadAsset( "agent-auth.json");
        JSONObject result = new JSONObject(authJSON);
        return result;
    }

    public static JSONObject loadIoTCfg() throws JSONException {
        Log.i(TAG, "loadIoTAuth");
        String authJSON = loadAsset( "iot-cfg.json");
        JSONObject result = new JSONObject(authJSON);
        return result;
    }

    /**
     * Reads the asset in one read sized by available() and decodes it as UTF-8; any IOException,
     * including a missing asset, returns null instead of throwing.
     */
    private static String loadAsset( String assetName ) {
        Log.i(TAG, "loadAsset assetName="+assetName);
        String result = null;
        final InputStream is;

        try {
            Context context = ContextManager.getInstance().getContext();
            is = context.getResources().getAssets().open(assetName);
            try {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                result = new String(buffer, "UTF-8");
            } finally {
                is.close();
            }
        } catch (final IOException e) {
            return null;
        }

        return result;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file. The File built from getFilesDir() is
     * only logged; openFileOutput writes into that same directory by name.
     */
    private static void writeFile(String fileName, JSONObject object) {
        try {
            Context context = ContextManager.getInstance().getContext();
            Log.i(TAG,"writeFile context.getFilesDir()="+context.getFilesDir());

            final File file = new File(context.getFilesDir(), fileName);
            Log.i(TAG, "writeFile create file="+file);

            Log.i(TAG,"writeFile outputStream write");
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(object.toString().getBytes());
            outputStream.close();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeFile FileNotFoundException");
        } catch (IOException e) {
            Log.e(TAG, "writeFile IOException");
        }
    }

    /**
     * Reads a file written by writeFile back into a JSONObject; a missing or unreadable file is
     * logged and gives null, while malformed JSON throws JSONException.
     */
    private static JSONObject loadFile(String fileName) throws JSONException {
        Log.i(TAG, "loadFile fileName="+fileName);
        JSONObject result = null;
        FileInputStream inputStream = null;
        try {
            Context context = ContextManager.getInstance().getContext();
            inputStream = context.openFileInput(fileName);
            try {
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                String json = new String(buffer, "UTF-8");
                result = new JSONObject(json);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeFile FileNotFoundException");
        } catch(java.io.IOException e) {
            Log.e(TAG, "writeFile IOException");
        }
        Log.i(TAG, "loadFile result="+result);
        return result;
    }

    /**
     * Removes only the virtual gateway snapshot; bundled assets are unaffected.
     */
    public static void deleteFiles() {
        Context context = ContextManager.getInstance().getContext();
        Log.i(TAG,"deleteFiles VIRTUAL_GATEWAY_FILE="+VIRTUAL_GATEWAY_FILE);
        context.deleteFile(VIRTUAL_GATEWAY_FILE);
    }
}
