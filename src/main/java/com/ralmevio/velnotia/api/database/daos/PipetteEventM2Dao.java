/*
 * Reads and writes PIPETTE_EVENT_M2 rows as PipetteEventM2 objects through DbContentProvider.
 * Listings run query, convert each cursor row with cursorToEntity and collect the JSON text of
 * each row in ID_DATA order. Inserts go through setContentValue into the shared initialValues,
 * minus ID_DATA. Unlike the PIPETTE_EVENT table, its rows hold an error code, a duration and info
 * text in place of a score and force infos.
 */
package com.ralmevio.velnotia.api.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmevio.velnotia.api.database.DbContentProvider;
import com.ralmevio.velnotia.api.database.models.PipetteEventM2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipetteEventM2Dao extends DbContentProvider {
	private final String TAG = "PipetteEventM2Dao";

	// Database
	private Cursor cursor;
	/**
	 * Written by setContentValue and returned by getContentValue; a write depends on that order,
	 * and the field persists between calls on this instance.
	 */
	private ContentValues initialValues;

	public PipetteEventM2Dao(SQLiteDatabase database){
		super(database);
	}


	/**
	 * ID_DATA is read as a long, EVENT_USER_ID, EVENT_APPLICATION_ID and EVENT_DURATION as ints,
	 * and the rest as strings. Columns absent from the cursor are skipped, and a null cursor
	 * returns an entity with defaults only.
	 */
	@Override
	protected PipetteEventM2 cursorToEntity(Cursor cursor) {
		Log.i(TAG, "cursorToEntity");
		PipetteEventM2 pipette = new PipetteEventM2();

		if (cursor != null) {
			if (cursor.getColumnIndex("ID_DATA") != -1) {
				pipette.ID_DATA = cursor.getLong(cursor.getColumnIndexOrThrow("ID_DATA"));
			}

			if (cursor.getColumnIndex("EVENT_SERIAL") != -1) {
				pipette.EVENT_SERIAL = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_SERIAL"));
			}

			if (cursor.getColumnIndex("EVENT_DATETIME") != -1) {
				pipette.EVENT_DATETIME = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_DATETIME"));
			}

			if (cursor.getColumnIndex("EVENT_USER_ID") != -1) {
				pipette.EVENT_USER_ID = cursor.getInt(cursor.getColumnIndexOrThrow("EVENT_USER_ID"));
			}

			if (cursor.getColumnIndex("EVENT_APPLICATION_ID") != -1) {
				pipette.EVENT_APPLICATION_ID = cursor.getInt(cursor.getColumnIndexOrThrow("EVENT_APPLICATION_ID"));
			}

			if (cursor.getColumnIndex("EVENT_FIRMWARE_VERSION") != -1) {
				pipette.EVENT_FIRMWARE_VERSION = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_FIRMWARE_VERSION"));
			}

			if (cursor.getColumnIndex("EVENT_CODE_ERROR") != -1) {
				pipette.EVENT_CODE_ERROR = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_CODE_ERROR"));
			}

			if (cursor.getColumnIndex("EVENT_DURATION") != -1) {
				pipette.EVENT_DURATION = cursor.getInt(cursor.getColumnIndexOrThrow("EVENT_DURATION"));
			}

			if (cursor.getColumnIndex("EVENT_INFO") != -1) {
				pipette.EVENT_INFO = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_INFO"));
			}

		}

		Log.i(TAG,"cursorToEntity PipetteEventM2="+pipette);
		return pipette;
	}


	
	private void setContentValue(PipetteEventM2 pipette) {
		Log.i(TAG,"setContentValue PipetteEventM2="+pipette);
		// A new set per call, holding all nine columns including ID_DATA.
		initialValues = new ContentValues();
		initialValues.put("ID_DATA", pipette.ID_DATA);
		initialValues.put("EVENT_SERIAL", pipette.EVENT_SERIAL);
		initialValues.put("EVENT_DATETIME", pipette.EVENT_DATETIME);
		initialValues.put("EVENT_USER_ID", pipette.EVENT_USER_ID);
		initialValues.put("EVENT_APPLICATION_ID", pipette.EVENT_APPLICATION_ID);
		initialValues.put("EVENT_FIRMWARE_VERSION", pipette.EVENT_FIRMWARE_VERSION);
		initialValues.put("EVENT_CODE_ERROR", pipette.EVENT_CODE_ERROR);
		initialValues.put("EVENT_DURATION", pipette.EVENT_DURATION);
		initialValues.put("EVENT_INFO", pipette.EVENT_INFO);
	}	
	
	private ContentValues getContentValue() {
		return initialValues;
	}	


	public JSONArray findAllPipetteEventM2() throws JSONException {
		JSONArray r = new JSONArray();

		String where="";
		String[] whereParameter = {};
		String orderBy = "ID_DATA";

		// Uses PipetteEventM2's PIPETTE_EVENT_COLUMNS as the projection; any column missing from
		// it is skipped by cursorToEntity.
		cursor = super.query("PIPETTE_EVENT_M2", PipetteEventM2.PIPETTE_EVENT_COLUMNS, where, whereParameter, orderBy);

		if (cursor != null){
			// moveToFirst on an empty cursor leaves it after the last row, so nothing is added and
			// the array stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JSONObject o = cursorToEntity(cursor).toJSON();
				// The array collects JSON strings, one per row.
				r.put(o.toString());
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return r;
	}


	/**
	 * Restricts the listing to rows whose EVENT_SERIAL equals serialNumber, passed as a bound
	 * argument.
	 */
	public JSONArray findPipetteEventM2BySerial(String serialNumber) throws JSONException {
		JSONArray r = new JSONArray();
		
		String[] whereParameter = {serialNumber};
		String where="EVENT_SERIAL = ?";
		String orderBy = "ID_DATA";

		cursor = super.query("PIPETTE_EVENT_M2", PipetteEventM2.PIPETTE_EVENT_COLUMNS, where, whereParameter, orderBy);

		if (cursor != null){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JSONObject o = cursorToEntity(cursor).toJSON();
				r.put(o.toString());
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return r;
	}

	
	public long createPipetteEventM2(PipetteEventM2 pipetteEvent) {
		Log.i(TAG,"createPipetteEventM2");
		long ret;
		setContentValue(pipetteEvent);
		// Strips ID_DATA so the entity's id is not written.
		initialValues.remove("ID_DATA");
		try {
			ret = super.insert("PIPETTE_EVENT_M2", getContentValue());
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			// Constraint violations are logged and reported as -1.
			ret = (long) -1;
		}
		return ret;
	}	

	/**
	 * Returns true when at least one row with this serial was deleted, false when none matched or
	 * a constraint exception was caught.
	 */
	public boolean deletePipetteEventM2BySerial(String serialNumber) {
		Log.i(TAG,"deletePipetteEventM2");
		boolean ret;
		String[] whereParameter = {serialNumber};
		String where = "EVENT_SERIAL = ?"; 
		try {
			ret =  (super.delete("PIPETTE_EVENT_M2", where, whereParameter) > 0);
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			ret = false;
		}
		return ret;		
	}
	
}
