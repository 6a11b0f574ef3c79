package com.ralmevio.velnotia.api.managers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.ralmevio.velnotia.api.database.daos.AlbyRowDao;
import com.ralmevio.velnotia.api.database.daos.PipetteEventDao;
import com.ralmevio.velnotia.api.database.daos.PipetteEventM2Dao;
import com.ralmevio.velnotia.api.database.daos.PipetteRowDao;
import com.ralmevio.velnotia.api.database.models.AlbyRow;
import com.ralmevio.velnotia.api.database.models.PipetteEvent;
import com.ralmevio.velnotia.api.database.models.PipetteEventM2;
import com.ralmevio.velnotia.api.database.models.PipetteRow;
import com.ralmevio.velnotia.api.helpers.DataHelper;
import com.ralmevio.velnotia.api.helpers.GsonHelper;
import com.ralmevio.velnotia.device.api.model.mfbutton.PipettingEvent;
import com.ralmevio.velnotia.device.api.model.pipetman.PipettingEventM2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database Manager used to init the different databases dao
 */
public class DatabaseManager {

    private final static String TAG = "DatabaseManager";
    private static final String DATABASE_NAME = "virtualgateway.db";
    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade, which drops every table and
     * recreates it, so all stored rows are lost on the first open after the change.
     */
    private static final int DATABASE_VERSION = 8; // must be incremented to force upgrade database when the schema has changed

    private static Activity activity; // the application main activity
    private static DatabaseManager instance; // Manager singleton
    private static DatabaseHelper mDbHelper; // used to open the database
    public static PipetteRowDao mPipetteRowDao; // Pipette datas database handler
    public static PipetteEventDao mPipetteEventDao; // MFButton specific events database handler
    public static PipetteEventM2Dao mPipetteEventM2Dao; // Pipetteman M2 specific events database handler
    public static AlbyRowDao mAlbyRowDao; // Alby datas database handler


    /**
     * Get the singleton instance
     *
     * @return The DataBaseManager unique instance
     */
    public synchronized static DatabaseManager getInstance() {
        // The instance is built lazily, and the method is synchronized, so init runs at most once
        // even when called from several threads.
        if (instance == null) {
            Log.i(TAG, "DatabaseManager create getInstance");
            // setActivity must be called before the first getInstance. Without it the helper has
            // no context, so this fails early instead.
            if (activity == null) {
                throw new RuntimeException("activity of DatabaseManager not specified in launch class");
            }
            instance = new DatabaseManager();
            // Every static DAO field is filled only by init. The static data methods below fail on
            // null fields until getInstance has been called once.
            instance.init();
        }
        return instance;
    }

    /**
     * Only the first getInstance reads this value. Setting it again after the instance exists
     * changes nothing already opened.
     */
    public static void setActivity(Activity cordovaActivity) {
        activity = cordovaActivity;
    }

    /**
     * mDbHelper is assigned only in init, so this must follow getInstance. After it, the DAOs
     * still hold the closed database handle.
     */
    public static void closeDatabase() {
        mDbHelper.close();
    }

    /**
     * All four DAOs share this one writable connection. getWritableDatabase is what triggers
     * onCreate or onUpgrade when the file is new or its version differs.
     */
    public void init() {
        mDbHelper = new DatabaseHelper(activity);
        SQLiteDatabase mDb = mDbHelper.getWritableDatabase();
        mPipetteRowDao = new PipetteRowDao(mDb);
        mPipetteEventDao = new PipetteEventDao(mDb);
        mPipetteEventM2Dao = new PipetteEventM2Dao(mDb);
        mAlbyRowDao = new AlbyRowDao(mDb);
    }

    /**
     * PipetteRow DATABASE METHODS
     */

    /**
     * Build a PipetteRow row with current date.
     *
     * @param serialNumber Serial number
     * @param modelName Model name
     * @param key          data key
     * @param value        data value
     * @return PipetteRow PipetteRow initialized
     * @throws JSONException
     */
    private static PipetteRow buildPipetteRow(String serialNumber, String modelName, String key, String value) throws JSONException {
        PipetteRow pipetteRow = new PipetteRow();
        pipetteRow.DATA_SERIAL = serialNumber;
        pipetteRow.DATA_MODEL = modelName;
        // The timestamp is always the time of the build, not one from the caller. Each merge
        // therefore refreshes the row's date.
        pipetteRow.DATA_DATETIME = DataHelper.getCurrentDate();
        pipetteRow.DATA_KEY = key;
        pipetteRow.DATA_VALUE = value;
        return pipetteRow;
    }

    /**
     * Create a PipetteRow row
     *
     * @param serialNumber Serial number associated with the data
     * @param modelName Model name
     * @param key          data key
     * @param value        data value
     * @return id of created row
     * @throws JSONException if the row could not be created
     */
    private static long createPipetteRow(String serialNumber, String modelName, String key, String value) throws JSONException {
        Log.i(TAG, "createPipetteRow serialNumber:" + serialNumber + ", key:" + key + ", value:" + value);
        PipetteRow pipetteRow = buildPipetteRow(serialNumber, modelName, key, value);
        long result = mPipetteRowDao.createPipetteRow(pipetteRow);
        // Any id of -1 or below counts as failure and is turned into a JSONException, so callers
        // get either a row id or an exception.
        if (result > -1) {
            Log.i(TAG, "create PipetteRow result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to create PipetteRow");
        }
    }

    /**
     * Merge PipetteRow row
     *
     * @param serialNumber Serial number associated with the data
     * @param modelName Model name
     * @param key          data key
     * @param value        data value
     * @return True if the data has been updated or created
     * @throws JSONException if the data could be neither updated nor created
     */
    public static boolean mergePipetteRow(String serialNumber, String modelName, String key, String value) throws JSONException {
        Log.i(TAG, "mergePipetteRow serialNumber:" + serialNumber + ", key:" + key + ", value:" + value);
        PipetteRow pipetteRow = buildPipetteRow(serialNumber, modelName, key, value);
        // A merge tries an update first. Only when the DAO reports nothing updated is a new row
        // inserted, so one call never produces both.
        boolean result = mPipetteRowDao.updatePipetteRow(pipetteRow);
        Log.i(TAG, "updatePipetteRow result=" + result);
        if (!result) {
            // The insert reuses the same built row, so its date matches the one the update
            // attempted.
            result = (mPipetteRowDao.createPipetteRow(pipetteRow) > -1);
            Log.i(TAG, "createPipetteRow result=" + result);
            // The method returns true or throws. False is never returned.
            if (!result) {
                throw new JSONException("Unable to merge PipetteRow");
            }
        }
        return result;
    }

    /**
     * Find all PipetteRow recorded
     *
     * @return Set<PipetteRow> PipetteRow's set
     */
    public static Set<PipetteRow> findAllDevices() throws JSONException {
        Log.i(TAG, "findAllDevices");
        Set<PipetteRow> devices = new HashSet<PipetteRow>();
        JSONArray result = mPipetteRowDao.findAllPipetteRow();
        // A null array from the DAO is treated as a read failure. An empty array yields an empty
        // set.
        if (result == null) {
            throw new JSONException("Unable to find all PipetteRow");
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);

                // A row that fails to parse throws out of the loop, so a single bad row aborts the
                // whole listing.
                PipetteRow data = GsonHelper.parsePipetteRow(new JSONObject(str));
                // This is a HashSet, so rows that are equal by PipetteRow.equals collapse into
                // one, and the order is not kept.
                devices.add(data);
            }
        }
        return devices;
    }

    /**
     * Find PipetteRow for a dedicated serial number
     *
     * @param serialNumber Serial number
     * @return Map<String, String> entries for the serial number
     * @throws JSONException
     */
    public static Map<String, String> findPipetteRowBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "findPipetteRowBySerial serialNumber=" + serialNumber);
        Map<String, String> dataMap = new HashMap<String, String>();
        JSONArray result = mPipetteRowDao.findPipetteRowBySerial(serialNumber);
        if (result == null) {
            throw new JSONException("Unable to find PipetteRow for " + serialNumber);
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);
                PipetteRow data = GsonHelper.parsePipetteRow(new JSONObject(str));
                // Entries are keyed by DATA_KEY. If several rows share a key, the later one in the
                // array overwrites the earlier. For example, rows (volume, 10) then (volume, 20)
                // give {volume=20}.
                dataMap.put(data.DATA_KEY, data.DATA_VALUE);
            }
        }
        return dataMap;
    }

    /**
     * Find PipetteRow for a dedicated serial number and date
     *
     * @param serialNumber Serial number to filter data
     * @param dateTime     Date to filter data
     * @return Map<String, String> entries for the serial number and date
     * @throws JSONException
     */
    public static Map<String, String> findPipetteRowBySerialAndDate(String serialNumber, String dateTime) throws JSONException {
        Log.i(TAG, "findPipetteRowBySerialAndDate serialNumber=" + serialNumber + ", date=" + dateTime);
        Map<String, String> dataMap = new HashMap<String, String>();
        // The date filter is passed to the DAO as the raw string. It only matches values stored in
        // the same text form that DataHelper produces.
        JSONArray result = mPipetteRowDao.findPipetteRowBySerialAndDate(serialNumber, dateTime);
        if (result == null) {
            throw new JSONException("Unable to find PipetteRow for " + serialNumber + ", dateTime:" + dateTime);
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);
                PipetteRow data = GsonHelper.parsePipetteRow(new JSONObject(str));
                dataMap.put(data.DATA_KEY, data.DATA_VALUE);
            }
        }
        Log.i(TAG, "findPipetteRowBySerialAndDate dataMap=" + dataMap);
        return dataMap;
    }

    /**
     * Delete PipetteRow for a dedicated serial number
     *
     * @param serialNumber Serial number to filter data
     * @return boolean True if the data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deletePipetteRowBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "deletePipetteRowBySerial serialNumber=" + serialNumber);
        boolean result = mPipetteRowDao.deletePipetteRowBySerial(serialNumber);
        // A false result from the DAO becomes an exception, so callers see only true or a
        // JSONException.
        if (result) {
            Log.i(TAG, "deletePipetteRowBySerial result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete PipetteRow");
        }
    }

    /**
     * Delete all PipetteRow
     *
     * @return boolean True if all data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deletePipetteRow() throws JSONException {
        Log.i(TAG, "deletePipetteRow");
        boolean result = mPipetteRowDao.deletePipetteRow();
        if (result) {
            Log.i(TAG, "deletePipetteRow result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete PipetteRow");
        }
    }

    /**
     * PipetteEvent DATABASE METHODS
     */

    /**
     * Build a PipetteEvent
     *
     * @param serial         Serial number associated with the event
     * @param pipettingEvent Event (MFB) to save
     * @return PipetteEvent PipetteEvent initialized
     * @throws JSONException
     */
    private static PipetteEvent buildPipetteEventMFButton(String serial, PipettingEvent pipettingEvent) throws JSONException {
        PipetteEvent pipetteEvent = new PipetteEvent();
        pipetteEvent.EVENT_SERIAL = serial;
        // An event date that cannot be formatted does not reject the event. It is stored with the
        // current time instead.
        try {
            pipetteEvent.EVENT_DATETIME = DataHelper.formatDate(pipettingEvent.getDate());
        } catch (ParseException e) {
            pipetteEvent.EVENT_DATETIME = DataHelper.getCurrentDate();
        }

        pipetteEvent.EVENT_APPLICATION_ID = pipettingEvent.getApplicationID();
        pipetteEvent.EVENT_USER_ID = pipettingEvent.getUserID();
        pipetteEvent.EVENT_FIRMWARE_VERSION = pipettingEvent.getFirmwareVersion();
        pipetteEvent.EVENT_SCORE = pipettingEvent.getScore();
        // Force infos are stored as JSON text in a column limited to VARCHAR(2000).
        // buildPipettingEventMFButton reads them back with a JSONArray.
        pipetteEvent.EVENT_FORCE_INFOS = GsonHelper.toJson(pipettingEvent.getForceInfos());
        return pipetteEvent;
    }

    /**
     * Build a PipetteEvent for pipetman
     *
     * @param serial               Serial number associated with the event
     * @param pipettingEventM2 Event (M2) to save
     * @return PipetteEventM2 PipetteEventM2 initialized
     * @throws JSONException
     */
    private static PipetteEventM2 buildPipetteEventM2(String serial, PipettingEventM2 pipettingEventM2) throws JSONException {
        PipetteEventM2 pipetteEvent = new PipetteEventM2();
        pipetteEvent.EVENT_SERIAL = serial;
        try {
            pipetteEvent.EVENT_DATETIME = DataHelper.formatDate(pipettingEventM2.getDate());
        } catch (ParseException e) {
            pipetteEvent.EVENT_DATETIME = DataHelper.getCurrentDate();
        }

        pipetteEvent.EVENT_APPLICATION_ID = pipettingEventM2.getApplicationID();
        pipetteEvent.EVENT_USER_ID = pipettingEventM2.getUserID();
        pipetteEvent.EVENT_FIRMWARE_VERSION = pipettingEventM2.getFirmwareVersion();
        pipetteEvent.EVENT_CODE_ERROR = pipettingEventM2.getCodeError();
        pipetteEvent.EVENT_DURATION = pipettingEventM2.getEventDuration();
        // The event payload is serialized with GsonHelper and decoded in buildPipettingEventM2
        // with Gson as a String, so the two must stay in step.
        pipetteEvent.EVENT_INFO = GsonHelper.toJson(pipettingEventM2.getEvent());
        return pipetteEvent;
    }

    /**
     * Build a PipettingEvent
     *
     * @param pipetteEvent Stored event (MFB) to convert
     * @return PipettingEvent PipettingEvent initialized
     * @throws JSONException
     */
    private static PipettingEvent buildPipettingEventMFButton(PipetteEvent pipetteEvent) throws JSONException {
        PipettingEvent pipettingEvent = new PipettingEvent();
        // Setters run in order until one fails. Parse and JSON errors are only logged, so a partly
        // filled event is still returned. For example, a bad date leaves score and force infos
        // unset.
        try {
            pipettingEvent.setUserID(pipetteEvent.EVENT_USER_ID);
            pipettingEvent.setApplicationID(pipetteEvent.EVENT_APPLICATION_ID);
            pipettingEvent.setFirmwareVersion(pipetteEvent.EVENT_FIRMWARE_VERSION);
            pipettingEvent.setDate(DataHelper.parseDate(pipetteEvent.EVENT_DATETIME));
            pipettingEvent.setScore(pipetteEvent.EVENT_SCORE);
            // The stored text must be a JSON array, matching how buildPipetteEventMFButton wrote
            // it.
            pipettingEvent.setForceInfos(GsonHelper.parseForceInfos(new JSONArray(pipetteEvent.EVENT_FORCE_INFOS)));
        } catch (ParseException e) {
            Log.e(TAG, "buildPipettingEventMFButton ParseException: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "buildPipettingEventMFButton JSONException: " + e);
        }
        return pipettingEvent;
    }

    /**
     * Build a PipettingEvent for pipetman
     *
     * @param pipetteEventM2 Stored event (M2) to convert
     * @return pipettingEventM2 PipettingEventM2 initialized
     * @throws JSONException
     */
    private static PipettingEventM2 buildPipettingEventM2(PipetteEventM2 pipetteEventM2) throws JSONException {
        Log.i(TAG, "buildPipettingEventM2");
        PipettingEventM2 pipettingEventM2 = new PipettingEventM2();
        // Only ParseException is caught here. A failure inside Gson propagates to the caller.
        try {
            pipettingEventM2.setUserID(pipetteEventM2.EVENT_USER_ID);
            pipettingEventM2.setApplicationID(pipetteEventM2.EVENT_APPLICATION_ID);
            pipettingEventM2.setFirmwareVersion(pipetteEventM2.EVENT_FIRMWARE_VERSION);
            pipettingEventM2.setDate(DataHelper.parseDate(pipetteEventM2.EVENT_DATETIME));
            pipettingEventM2.setCodeError(pipetteEventM2.EVENT_CODE_ERROR);
            pipettingEventM2.setEventDuration(pipetteEventM2.EVENT_DURATION);
            // This restores the String that GsonHelper.toJson stored in buildPipetteEventM2.
            pipettingEventM2.setEvent(new Gson().fromJson(pipetteEventM2.EVENT_INFO, String.class));

        } catch (ParseException e) {
            Log.e(TAG, "buildPipettingEventM2 ParseException: " + e);
        }
        return pipettingEventM2;
    }

    /**
     * Create a PipetteEvent row for MFB
     *
     * @param serial         Serial number associated with the event
     * @param pipettingEvent Event (MFB) to save
     * @return id of created row
     * @throws JSONException if the row could not be created
     */
    public static long createPipetteEventMFButton(String serial, PipettingEvent pipettingEvent) throws JSONException {
        Log.i(TAG, "createPipetteEvent pipettingEvent:" + pipettingEvent);
        PipetteEvent pipetteEvent = buildPipetteEventMFButton(serial, pipettingEvent);
        Log.i(TAG, "createPipetteEvent pipetteEvent:" + pipetteEvent);
        long result = mPipetteEventDao.createPipetteEvent(pipetteEvent);
        // Same rule as createPipetteRow: an id below 0 becomes a JSONException.
        if (result > -1) {
            Log.i(TAG, "create PipetteEvent result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to create PipetteEvent");
        }
    }

    /**
     * Create a PipetteEventM2 row for Pipetman
     *
     * @param serial               Serial number associated with the event
     * @param pipettingEventM2 Event (M2) to save
     * @return id of created row
     * @throws JSONException if the row could not be created
     */
    public static long createPipetteEventM2(String serial, PipettingEventM2 pipettingEventM2) throws JSONException {
        Log.i(TAG, "createPipetteEventM2 pipettingEventM2:" + pipettingEventM2);
        PipetteEventM2 pipetteEventM2 = buildPipetteEventM2(serial, pipettingEventM2);
        Log.i(TAG, "createPipetteEventM2 pipettingEventM2:" + pipetteEventM2);
        long result = mPipetteEventM2Dao.createPipetteEventM2(pipetteEventM2);
        if (result > -1) {
            Log.i(TAG, "createPipetteEventM2 result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to create pipettingEventM2");
        }
    }

    /**
     * Find all PipetteEvent recorded
     *
     * @return Set<PipettingEvent> PipettingEvents's set
     * @throws JSONException
     */
    public static Set<PipettingEvent> findAllPipettingEventsMFButton() throws JSONException {
        Log.i(TAG, "findAllPipettingEvents");
        Set<PipettingEvent> events = new HashSet<PipettingEvent>();
        JSONArray result = mPipetteEventDao.findAllPipetteEvent();
        if (result == null) {
            throw new JSONException("Unable to find all PipettingEvents");
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);
                // Unlike the by-serial lookup, a malformed row here throws and ends the whole
                // listing.
                PipetteEvent pipetteEvent = GsonHelper.parsePipetteEventMFButton(new JSONObject(str));
                PipettingEvent pipettingEvent = buildPipettingEventMFButton(pipetteEvent);
                // Events are collected in a HashSet, so equal events merge and the order is lost.
                // Use the by-serial method when order or duplicates matter.
                events.add(pipettingEvent);
            }
        }
        return events;
    }

    /**
     * Find all PipetteEventM2 recorded
     *
     * @return Set<PipettingEventM2> PipettingEventM2's set
     * @throws JSONException
     */
    public static Set<PipettingEventM2> findAllPipettingEventsM2() throws JSONException {
        Log.i(TAG, "findAllPipettingEvents");
        Set<PipettingEventM2> events = new HashSet<PipettingEventM2>();
        JSONArray result = mPipetteEventM2Dao.findAllPipetteEventM2();
        if (result == null) {
            throw new JSONException("Unable to find all PipettingEvents");
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);
                PipetteEventM2 pipetteEvent = GsonHelper.parsePipetteEventM2(new JSONObject(str));
                PipettingEventM2 pipettingEvent = buildPipettingEventM2(pipetteEvent);
                // As with MFButton events, a HashSet drops duplicates by equals and keeps no
                // order.
                events.add(pipettingEvent);
            }
        }
        return events;
    }

    /**
     * Find PipetteEvent for a dedicated serial number
     *
     * @param serialNumber Serial number to filter events
     * @return List<PipettingEvent> pipettingEventList of the serial number
     * @throws JSONException
     */
    public static List<PipettingEvent> findPipetteEventMFButtonBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "findPipetteEventMFButtonBySerial serialNumber=" + serialNumber);
        // The array is read without a null check before the loop. Each element is parsed on its
        // own.
        JSONArray result = mPipetteEventDao.findPipetteEventBySerial(serialNumber);
        PipettingEvent pipettingEvent;
        List<PipettingEvent> pipettingEventList = new ArrayList<PipettingEvent>();

        for (int index = 0; index < result.length(); index++) {
            // A row that fails to parse is logged and skipped, so the list holds only the readable
            // events, in DAO order.
            try {
                String str = result.getString(index);
                PipetteEvent pipetteEvent = GsonHelper.parsePipetteEventMFButton(new JSONObject(str));
                pipettingEvent = buildPipettingEventMFButton(pipetteEvent);
                pipettingEventList.add(pipettingEvent);
            } catch (JSONException e) {
                Log.e(TAG, "findPipetteEventMFButtonBySerial JSONException =" + e);
            }
        }

        if (pipettingEventList == null) {
            throw new JSONException("Unable to find all PipetteEvent");
        }
        Log.i(TAG, "findPipetteEventMFButtonBySerial pipettingEventList=" + pipettingEventList);
        return pipettingEventList;
    }

    /**
     * Find PipetteEventM2 for a dedicated serial number
     *
     * @param serialNumber Serial number to filter events
     * @return List<PipettingEventM2> pipettingEventList of the serial number
     * @throws JSONException
     */
    public static List<PipettingEventM2> findPipetteEventM2BySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "findPipetteEventM2BySerial serialNumber=" + serialNumber);
        JSONArray result = mPipetteEventM2Dao.findPipetteEventM2BySerial(serialNumber);
        Log.i(TAG, "findPipetteEventM2BySerial result=" + result);
        PipettingEventM2 pipettingEventM2;
        List<PipettingEventM2> pipettingEventList = new ArrayList<PipettingEventM2>();

        // Same per-row handling as the MFButton lookup: bad rows are skipped, and the good ones
        // keep the array's order.
        for (int index = 0; index < result.length(); index++) {
            try {
                String str = result.getString(index);
                PipetteEventM2 pipetteEventM2 = GsonHelper.parsePipetteEventM2(new JSONObject(str));
                pipettingEventM2 = buildPipettingEventM2(pipetteEventM2);
                pipettingEventList.add(pipettingEventM2);
            } catch (JSONException e) {
                Log.e(TAG, "findPipetteEventM2BySerial JSONException =" + e);
            }
        }

        if (pipettingEventList == null) {
            throw new JSONException("Unable to find all PipetteEvent");
        }
        Log.i(TAG, "findPipetteEventM2BySerial pipettingEventList=" + pipettingEventList);
        return pipettingEventList;
    }

    /**
     * Delete PipetteEventMFButton for a dedicated serial number
     *
     * @param serialNumber Serial number to filter data
     * @return boolean True if the data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deletePipetteEventMFButtonBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "deletePipetteEventMFButtonBySerial serialNumber=" + serialNumber);
        // Only true is returned. A false from the DAO becomes a JSONException.
        boolean result = mPipetteEventDao.deletePipetteEventBySerial(serialNumber);
        if (result) {
            Log.i(TAG, "deletePipetteEventMFButtonBySerial result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete PipetteEvent");
        }
    }

    /**
     * Delete PipetteEventM2 for a dedicated serial number
     *
     * @param serialNumber Serial number to filter data
     * @return boolean True if the data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deletePipetteEventM2BySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "deletePipetteEventM2BySerial serialNumber=" + serialNumber);
        boolean result = mPipetteEventM2Dao.deletePipetteEventM2BySerial(serialNumber);
        if (result) {
            Log.i(TAG, "deletePipetteEventM2BySerial result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete PipetteEvent");
        }
    }

    /**
     * Alby DATABASE METHODS
     */

    /**
     * Build a AlbyRow row with current date.
     *
     * @param serialNumber Serial number
     * @param key          data key
     * @param value        data value
     * @return AlbyRow AlbyRow initialized
     * @throws JSONException
     */
    private static AlbyRow buildAlbyRow(String serialNumber, String key, String value) throws JSONException {
        AlbyRow albyRow = new AlbyRow();
        albyRow.DATA_SERIAL = serialNumber;
        // As with PipetteRow, the date is always the current time, and each merge refreshes it.
        albyRow.DATA_DATETIME = DataHelper.getCurrentDate();
        albyRow.DATA_KEY = key;
        albyRow.DATA_VALUE = value;
        return albyRow;
    }

    /**
     * Create an AlbyRow row.
     *
     * @param serialNumber Serial number
     * @param key          data key
     * @param value        data value
     * @return id of created row
     * @throws JSONException if the row could not be created
     */
    private static long createAlbyRow(String serialNumber, String key, String value) throws JSONException {
        Log.i(TAG, "createAlbyRow serialNumber:" + serialNumber + ", key:" + key + ", value:" + value);
        AlbyRow albyRowDao = buildAlbyRow(serialNumber, key, value);
        long result = mAlbyRowDao.createAlbyRow(albyRowDao);
        if (result > -1) {
            Log.i(TAG, "create AlbyRow result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to create AlbyRow");
        }
    }

    /**
     * Merge AlbyRow row
     *
     * @param serialNumber Serial number associated with the data
     * @param key          data key
     * @param value        data value
     * @return True if the data has been updated or created
     * @throws JSONException if the data could be neither updated nor created
     */
    public static boolean mergeAlbyRow(String serialNumber, String key, String value) throws JSONException {
        Log.i(TAG, "mergeAlbyRow serialNumber:" + serialNumber + ", key:" + key + ", value:" + value);
        AlbyRow albyRow = buildAlbyRow(serialNumber, key, value);
        // Update first, then insert if nothing was updated. This is the same merge rule as
        // mergePipetteRow, without a model column.
        boolean result = mAlbyRowDao.updateAlbyRow(albyRow);
        Log.i(TAG, "updateAlbyRow result=" + result);
        if (!result) {
            result = (mAlbyRowDao.createAlbyRow(albyRow) > -1);
            Log.i(TAG, "createAlbyRow result=" + result);
            // The method returns true or throws. It never returns false.
            if (!result) {
                throw new JSONException("Unable to merge AlbyRow");
            }
        }
        return result;
    }

    /**
     * Find all AlbyRow recorded
     *
     * @return Set<AlbyRow> AlbyRow's set
     * @throws JSONException
     */
    public static Set<AlbyRow> findAllAlbys() throws JSONException {
        Log.i(TAG, "findAllAlbys");
        Set<AlbyRow> devices = new HashSet<AlbyRow>();
        JSONArray result = mAlbyRowDao.findAllAlbyRow();
        if (result == null) {
            throw new JSONException("Unable to find all AlbyRow");
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);

                // Parse failures propagate and abort the listing. Equal rows merge in the HashSet.
                AlbyRow data = GsonHelper.parseAlbyRow(new JSONObject(str));
                devices.add(data);
            }
        }
        return devices;
    }

    /**
     * Find AlbyRow for a dedicated serial number
     *
     * @param serialNumber Serial number
     * @return Map<String, String> entries for the serial number
     * @throws JSONException
     */
    public static Map<String, String> findAlbyRowBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "findAlbyRowBySerial serialNumber=" + serialNumber);
        Map<String, String> dataMap = new HashMap<String, String>();
        JSONArray result = mAlbyRowDao.findAlbyRowBySerial(serialNumber);
        if (result == null) {
            throw new JSONException("Unable to find AlbyRow for " + serialNumber);
        } else {
            for (int index = 0; index < result.length(); index++) {
                String str = result.getString(index);
                AlbyRow data = GsonHelper.parseAlbyRow(new JSONObject(str));
                // If keys repeat, the last row in the array wins, as in findPipetteRowBySerial.
                dataMap.put(data.DATA_KEY, data.DATA_VALUE);
            }
        }
        return dataMap;
    }

    /**
     * Delete AlbyRow for a dedicated serial number
     *
     * @param serialNumber Serial number to filter data
     * @return boolean True if the data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deleteAlbyRowBySerial(String serialNumber) throws JSONException {
        Log.i(TAG, "deleteAlbyRowBySerial serialNumber=" + serialNumber);
        boolean result = mAlbyRowDao.deleteAlbyRowBySerial(serialNumber);
        if (result) {
            Log.i(TAG, "deleteAlbyRowBySerial result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete AlbyRow");
        }
    }

    /**
     * Delete all AlbyRow
     *
     * @return boolean True if all data has been deleted
     * @throws JSONException if the data could not be deleted
     */
    public static boolean deleteAlbyRow() throws JSONException {
        Log.i(TAG, "deleteAlbyRow");
        boolean result = mAlbyRowDao.deleteAlbyRow();
        if (result) {
            Log.i(TAG, "deleteAlbyRow result=" + result);
            return result;
        } else {
            throw new JSONException("Unable to delete AlbyRow");
        }
    }

    /**
     * Implemented by the clients to create and update the database schema.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Activity mActivity;

        DatabaseHelper(Activity activity) {
            // The helper is given the application context, not the activity, as the context
            // SQLiteOpenHelper uses to locate and open the file.
            super(activity.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
            mActivity = activity;
        }

        /**
         * Implemented by the client to create tables and indexes.
         *
         * @param db database to be modified
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets onCreate be rerun from onUpgrade or on an existing file without
            // failing on tables already present.
            String CREATE_PIPETTE_DATA_TABLE = "CREATE TABLE IF NOT EXISTS PIPETTE_DATA (" +
                    "ID_DATA INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "DATA_SERIAL VARCHAR(255) NOT NULL, " +
                    "DATA_MODEL VARCHAR(255) NOT NULL, " +
                    "DATA_DATETIME VARCHAR(255) NOT NULL, " +
                    "DATA_KEY VARCHAR(255)," +
                    "DATA_VALUE VARCHAR(255)" +
                    ")";
            db.execSQL(CREATE_PIPETTE_DATA_TABLE);

            // EVENT_FIRMWARE_VERSION and EVENT_FORCE_INFOS are NOT NULL, so an event missing
            // either one is rejected by SQLite.
            String CREATE_PIPETTE_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS PIPETTE_EVENT (" +
                    "ID_DATA INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "EVENT_SERIAL VARCHAR(255) NOT NULL, " +
                    "EVENT_DATETIME VARCHAR(255) NOT NULL, " +
                    "EVENT_USER_ID INTEGER, " +
                    "EVENT_APPLICATION_ID INTEGER, " +
                    "EVENT_FIRMWARE_VERSION VARCHAR(255) NOT NULL, " +
                    "EVENT_SCORE INTEGER, " +
                    "EVENT_FORCE_INFOS VARCHAR(2000) NOT NULL" +
                    ")";
            db.execSQL(CREATE_PIPETTE_EVENT_TABLE);

            // EVENT_CODE_ERROR and EVENT_INFO are NOT NULL here, in addition to firmware version.
            String CREATE_PIPETTE_EVENT_M2_TABLE = "CREATE TABLE IF NOT EXISTS PIPETTE_EVENT_M2 (" +
                    "ID_DATA INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "EVENT_SERIAL VARCHAR(255) NOT NULL, " +
                    "EVENT_DATETIME VARCHAR(255) NOT NULL, " +
                    "EVENT_USER_ID INTEGER, " +
                    "EVENT_APPLICATION_ID INTEGER, " +
                    "EVENT_FIRMWARE_VERSION VARCHAR(255) NOT NULL, " +
                    "EVENT_CODE_ERROR VARCHAR(255) NOT NULL, " +
                    "EVENT_DURATION INTEGER, " +
                    "EVENT_INFO VARCHAR(2000) NOT NULL" +
                    ")";
            db.execSQL(CREATE_PIPETTE_EVENT_M2_TABLE);

            // ALBY_DATA has the same layout as PIPETTE_DATA but no model column. This matches
            // buildAlbyRow, which sets no model.
            String CREATE_ALBY_DATA_TABLE = "CREATE TABLE IF NOT EXISTS ALBY_DATA (" +
                    "ID_DATA INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "DATA_SERIAL VARCHAR(255) NOT NULL, " +
                    "DATA_DATETIME VARCHAR(255) NOT NULL, " +
                    "DATA_KEY VARCHAR(255)," +
                    "DATA_VALUE VARCHAR(255)" +
                    ")";
            db.execSQL(CREATE_ALBY_DATA_TABLE);
        }

        /**
         * Implemented by the client to update the tables and indexes in the database according to the new version passed in.
         *
         * @param db         database to be updated
         * @param oldVersion old database version
         * @param newVersion new database version
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading migrates nothing. All four tables are dropped and rebuilt empty by
            // onCreate, whatever oldVersion and newVersion are.
            db.execSQL("DROP TABLE IF EXISTS PIPETTE_DATA");
            db.execSQL("DROP TABLE IF EXISTS PIPETTE_EVENT");
            db.execSQL("DROP TABLE IF EXISTS PIPETTE_EVENT_M2");
            db.execSQL("DROP TABLE IF EXISTS ALBY_DATA");
            // This reuses onCreate so the upgraded schema is always the same as a fresh install.
            onCreate(db);
        }
    }
}
