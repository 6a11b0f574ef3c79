/*
 * Builds a Gson that reads dates in several forms and uses it to bind org.json data onto gateway,
 * device, firmware, pipette event, table-row and calibration models. Each parse method feeds the
 * input's toString() text to a Gson newly made by getGson, so the date rule applies to all of
 * them. toJson writes with the same configuration, while toJsonObject uses a plain Gson.
 */
package com.ralmevio.velnotia.api.helpers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralmevio.eobject.core.model.EndDevice;
import com.ralmevio.eobject.core.model.Firmware;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.velnotia.api.database.models.AlbyRow;
import com.ralmevio.velnotia.api.database.models.PipetteEvent;
import com.ralmevio.velnotia.api.database.models.PipetteEventM2;
import com.ralmevio.velnotia.api.database.models.PipetteRow;
import com.ralmevio.velnotia.device.api.model.mfbutton.CalibrationParameters;
import com.ralmevio.velnotia.device.api.model.mfbutton.ForceInfo;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GsonHelper {

    private static final String TAG = "@@GsonHelper";

    /**
     * Returns a new Gson on each call. Its Date deserializer tries the UTC pattern, then the
     * offset pattern, then epoch milliseconds: 1600000000000 fails both patterns and becomes that
     * millisecond instant, while text matching none throws JsonParseException.
     */
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();

        // dates are accepted in the UTC format, the eObject format or as epoch milliseconds

        JsonDeserializer<Date> deserializer = new JsonDeserializer<Date>() {

            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                Log.i(TAG, "deserialize:"+json);
                Date result;
                try {
                    Log.i(TAG, "deserialize String to Date="+json.getAsString());
                    result = DataHelper.parseDate( json.getAsString());
                    Log.i(TAG, "deserialize String to Date result="+result);
                } catch (ParseException e) {
                    try {
                        Log.i(TAG, "deserialize String eObject to Date="+json.getAsString());
                        result = DataHelper.parseEobjectDate( json.getAsString());
                        Log.i(TAG, "deserialize String eObject to Date result="+result);
                    } catch (ParseException pe) {
                        // A non-numeric string makes getAsLong throw NumberFormatException, which
                        // is rethrown as JsonParseException so the whole parse fails.
                        try {
                            Log.i(TAG, "deserialize String Long to Date="+json.getAsLong());
                            result = (json == null) ? null : new Date(json.getAsLong());
                            Log.i(TAG, "deserialize String Long to Date result="+result);
                        } catch (NumberFormatException nfe) {
                            throw new JsonParseException( nfe);
                        }
                    }
                }
                Log.i(TAG, "deserialize result = "+result);
                return result;
            }

        };
        builder.registerTypeAdapter( Date.class, deserializer);
        // setDateFormat governs how this Gson writes Dates; reading still goes through the
        // deserializer registered above, which takes precedence.
        Gson result = builder.setDateFormat( DataHelper.UTC_DATEFORMAT).create();
        return result;
    }

    /**
     * Unknown JSON keys are ignored by Gson's reflective binding, here and in the parse methods
     * below.
     */
    public static Gateway parseGateway(JSONObject jsonObject) throws JSONException {
        Gateway result = getGson().fromJson(jsonObject.toString(), Gateway.class);
        return result;
    }

    public static EndDevice parseEndDevice(JSONObject jsonObject) throws JSONException {
        EndDevice result = getGson().fromJson(jsonObject.toString(), EndDevice.class);
        return result;
    }

    public static Firmware parseFirmware(JSONObject jsonObject) throws JSONException {
        Firmware result = getGson().fromJson(jsonObject.toString(), Firmware.class);
        return result;
    }

    public static PipettingEvent parsePipettingEventMFButton(JSONObject jsonObject) throws JSONException {
        PipettingEvent result = getGson().fromJson(jsonObject.toString(), PipettingEvent.class);
        return result;
    }

    public static PipettingEventM2 parsePipettingEventM2(JSONObject jsonObject) throws JSONException {
        PipettingEventM2 result = getGson().fromJson(jsonObject.toString(), PipettingEventM2.class);
        return result;
    }

    public static PipetteRow parsePipetteRow(JSONObject jsonObject) throws JSONException {
        PipetteRow result = getGson().fromJson(jsonObject.toString(), PipetteRow.class);
        return result;
    }

    public static PipetteEvent parsePipetteEventMFButton(JSONObject jsonObject) throws JSONException {
        PipetteEvent result = getGson().fromJson(jsonObject.toString(), PipetteEvent.class);
        return result;
    }

    public static PipetteEventM2 parsePipetteEventM2(JSONObject jsonObject) throws JSONException {
        PipetteEventM2 result = getGson().fromJson(jsonObject.toString(), PipetteEventM2.class);
        return result;
    }

    public static AlbyRow parseAlbyRow(JSONObject jsonObject) throws JSONException {
        AlbyRow result = getGson().fromJson(jsonObject.toString(), AlbyRow.class);
        return result;
    }

    /**
     * Arrays.asList gives a fixed-size list over the parsed array, so add or remove throws
     * UnsupportedOperationException.
     */
    public static List<ForceInfo> parseForceInfos(JSONArray jsonArray) throws JSONException {
        ForceInfo[] resultArray = getGson().fromJson(jsonArray.toString(), ForceInfo[].class);
        List<ForceInfo> result = new ArrayList<>();
        result = Arrays.asList(resultArray);
        return result;
    }

    public static CalibrationParameters parseCalibrationParameters(JSONObject jsonObject) throws JSONException {
        CalibrationParameters result = getGson().fromJson(jsonObject.toString(), CalibrationParameters.class);
        return result;
    }

    /**
     * The target type is a HashMap of strings, so numeric and boolean values come back as their
     * string form.
     */
    public static synchronized Map<String, String> parseMap(JSONArray values) {
        Log.i(TAG, "parseMap values="+values);
        Log.i(TAG, "parseMap values.toString()="+values.toString());
        Map<String, String> map = new HashMap<>();
        // Gson's map adapter accepts an array of key-value pairs, so [["speed","3"],["mode","on"]]
        // becomes speed→3 and mode→on; a repeated key throws JsonSyntaxException, and numbers or
        // booleans come back as strings.
        map = getGson().fromJson(values.toString(), new TypeToken<HashMap<String, String>>(){}.getType());
        Log.i(TAG, "parseMap map="+map);
        return map;
    }

    /**
     * Uses the configured Gson, so Dates are written in the UTC pattern.
     */
    public static String toJson( Object values) throws JSONException {
        String result = getGson().toJson( values);
        return result;
    }

    /**
     * A plain Gson writes Dates in Gson's default format, not the UTC pattern used by toJson.
     */
    public static JSONObject toJsonObject( Object values) throws JSONException {
        JSONObject result = new JSONObject(new Gson().toJson( values));
        return result;
    }

}
