/*
 * Maps rows of the PIPETTE_EVENT table to PipetteEvent objects using DbContentProvider for query,
 * insert and delete. Each read walks a cursor row by row through cursorToEntity and returns the
 * rows as JSON strings ordered by ID_DATA. A create fills initialValues through setContentValue,
 * strips ID_DATA and inserts. Constraint exceptions on insert or delete are logged and turned into
 * -1 or false.
 */
package com.ralmevio.velnotia.api.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmevio.velnotia.api.database.DbContentProvider;
import com.ralmevio.velnotia.api.database.models.PipetteEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PipetteEventDao extends DbContentProvider {
	private final String TAG = "PipetteEventDao";

	// Database
	private Cursor cursor;
	/**
	 * Holds the values for the next insert; setContentValue must run before getContentValue reads
	 * it, and the field is shared across calls on this instance.
	 */
	private ContentValues initialValues;

	public PipetteEventDao(SQLiteDatabase database){
		super(database);
	}


	/**
	 * Reads ID_DATA as a long, EVENT_USER_ID, EVENT_APPLICATION_ID and EVENT_SCORE as ints, and
	 * the rest as strings. A column the cursor lacks is skipped and keeps the new object's
	 * default, and a null cursor gives an entity with nothing set.
	 */
	@Override
	protected PipetteEvent cursorToEntity(Cursor cursor) {
		Log.i(TAG, "cursorToEntity");
		PipetteEvent pipette = new PipetteEvent();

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

			if (cursor.getColumnIndex("EVENT_SCORE") != -1) {
				pipette.EVENT_SCORE = cursor.getInt(cursor.getColumnIndexOrThrow("EVENT_SCORE"));
			}

			if (cursor.getColumnIndex("EVENT_FORCE_INFOS") != -1) {
				pipette.EVENT_FORCE_INFOS = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_FORCE_INFOS"));
			}

		}

		Log.i(TAG,"cursorToEntity PipetteEvent="+pipette);
		return pipette;
	}


	
	private void setContentValue(PipetteEvent pipette) {
		Log.i(TAG,"setContentValue PipetteEvent="+pipette);
		// Starts from an empty set so no column from a previous event is carried over.
		initialValues = new ContentValues();
		initialValues.put("ID_DATA", pipette.ID_DATA);
		initialValues.put("EVENT_SERIAL", pipette.EVENT_SERIAL);
		initialValues.put("EVENT_DATETIME", pipette.EVENT_DATETIME);
		initialValues.put("EVENT_USER_ID", pipette.EVENT_USER_ID);
		initialValues.put("EVENT_APPLICATION_ID", pipette.EVENT_APPLICATION_ID);
		initialValues.put("EVENT_FIRMWARE_VERSION", pipette.EVENT_FIRMWARE_VERSION);
		initialValues.put("EVENT_SCORE", pipette.EVENT_SCORE);
		initialValues.put("EVENT_FORCE_INFOS", pipette.EVENT_FORCE_INFOS);
	}	
	
	private ContentValues getContentValue() {
		return initialValues;
	}	


	public JSONArray findAllPipetteEvent() throws JSONException {
		JSONArray r = new JSONArray();

		String where="";
		String[] whereParameter = {};
		String orderBy = "ID_DATA";

		cursor = super.query("PIPETTE_EVENT", PipetteEvent.PIPETTE_EVENT_COLUMNS, where, whereParameter, orderBy);

		if (cursor != null){
			// With no matching rows, moveToFirst fails and isAfterLast is already true, so an
			// empty array comes back.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JSONObject o = cursorToEntity(cursor).toJSON();
				// Each element is the object's JSON text, not a nested JSONObject.
				r.put(o.toString());
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return r;
	}


	/**
	 * Same walk as findAllPipetteEvent, limited to rows whose EVENT_SERIAL equals serialNumber
	 * through a bound parameter.
	 */
	public JSONArray findPipetteEventBySerial(String serialNumber) throws JSONException {
		JSONArray r = new JSONArray();
		
		String[] whereParameter = {serialNumber};
		String where="EVENT_SERIAL = ?";
		String orderBy = "ID_DATA";

		cursor = super.query("PIPETTE_EVENT", PipetteEvent.PIPETTE_EVENT_COLUMNS, where, whereParameter, orderBy);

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

	
	public long createPipetteEvent(PipetteEvent pipetteEvent) {
		Log.i(TAG,"createPipetteEvent");
		long ret;
		setContentValue(pipetteEvent);
		// ID_DATA is removed so the insert does not carry the entity's id.
		initialValues.remove("ID_DATA");
		try {
			ret = super.insert("PIPETTE_EVENT", getContentValue());
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			// -1 signals a caught constraint violation to the caller.
			ret = (long) -1;
		}
		return ret;
	}	

	/**
	 * True only if the base delete removed at least one event with this serial.
	 */
	public boolean deletePipetteEventBySerial(String serialNumber) {
		Log.i(TAG,"deletePipetteEvent");
		boolean ret;
		String[] whereParameter = {serialNumber};
		String where = "EVENT_SERIAL = ?"; 
		try {
			ret = (super.delete("PIPETTE_EVENT", where, whereParameter) > 0);
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			ret = false;
		}
		return ret;		
	}
}
