/*
 * Maps rows of the ALBY_DATA table to AlbyRow objects on top of DbContentProvider's query, insert,
 * update and delete. Reads walk a cursor through cursorToEntity and return the JSON text of each
 * row in ID_DATA order. Writes build column values with setContentValue and read them back through
 * getContentValue. Constraint failures on writes are logged and reported as -1 or false.
 */
package com.ralmevio.velnotia.api.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmevio.velnotia.api.database.DbContentProvider;
import com.ralmevio.velnotia.api.database.models.AlbyRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbyRowDao extends DbContentProvider {
	private final String TAG = "AlbyRowDao";

	// Database
	private Cursor cursor;
	/**
	 * Set by setContentValue and read by getContentValue, so each write must call them in that
	 * order; like cursor, it is shared by every method of this instance.
	 */
	private ContentValues initialValues;

	public AlbyRowDao(SQLiteDatabase database){
		super(database);
	}


	/**
	 * Copies only the columns the cursor carries; a column with index -1 is skipped and keeps the
	 * new AlbyRow's default, and a null cursor yields an AlbyRow with nothing set.
	 */
	@Override
	protected AlbyRow cursorToEntity(Cursor cursor) {
		Log.i(TAG, "cursorToEntity");
		AlbyRow pipette = new AlbyRow();

		if (cursor != null) {
			if (cursor.getColumnIndex("ID_DATA") != -1) {
				pipette.ID_DATA = cursor.getLong(cursor.getColumnIndexOrThrow("ID_DATA"));
			}

			if (cursor.getColumnIndex("DATA_SERIAL") != -1) {
				pipette.DATA_SERIAL = cursor.getString(cursor.getColumnIndexOrThrow("DATA_SERIAL"));
			}

			if (cursor.getColumnIndex("DATA_DATETIME") != -1) {
				pipette.DATA_DATETIME = cursor.getString(cursor.getColumnIndexOrThrow("DATA_DATETIME"));
			}

			if (cursor.getColumnIndex("DATA_KEY") != -1) {
				pipette.DATA_KEY = cursor.getString(cursor.getColumnIndexOrThrow("DATA_KEY"));
			}

			if (cursor.getColumnIndex("DATA_VALUE") != -1) {
				pipette.DATA_VALUE = cursor.getString(cursor.getColumnIndexOrThrow("DATA_VALUE"));
			}

		}

		Log.i(TAG,"cursorToEntity AlbyRow="+pipette);
		return pipette;
	}


	
	private void setContentValue(AlbyRow pipette) {
		Log.i(TAG,"setContentValue AlbyRow="+pipette);
		// A fresh set each time, so values from an earlier call never carry into this one; ID_DATA
		// is included here and removed by callers that must not send it.
		initialValues = new ContentValues();
		initialValues.put("ID_DATA", pipette.ID_DATA);
		initialValues.put("DATA_SERIAL", pipette.DATA_SERIAL);
		initialValues.put("DATA_DATETIME", pipette.DATA_DATETIME);
		initialValues.put("DATA_KEY", pipette.DATA_KEY);
		initialValues.put("DATA_VALUE", pipette.DATA_VALUE);
	}	
	
	private ContentValues getContentValue() {
		return initialValues;
	}	


	public JSONArray findAllAlbyRow() throws JSONException {
		JSONArray r = new JSONArray();

		String where="";
		String[] whereParameter = {};
		String orderBy = "ID_DATA";

		cursor = super.query("ALBY_DATA", AlbyRow.ALBY_COLUMNS, where, whereParameter, orderBy);

		if (cursor != null){
			// On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and
			// an empty array is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				JSONObject o = cursorToEntity(cursor).toJSON();
				// Stores each row as JSON text, so the array holds strings, not nested objects.
				r.put(o.toString());
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return r;
	}


	/**
	 * Like findAllAlbyRow, but returns only rows whose DATA_SERIAL equals serialNumber, bound as a
	 * parameter.
	 */
	public JSONArray findAlbyRowBySerial(String serialNumber) throws JSONException {
		JSONArray r = new JSONArray();
		
		String[] whereParameter = {serialNumber};
		String where="DATA_SERIAL = ?";
		String orderBy = "ID_DATA";

		cursor = super.query("ALBY_DATA", AlbyRow.ALBY_COLUMNS, where, whereParameter, orderBy);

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

	
	public long createAlbyRow(AlbyRow albyData) {
		Log.i(TAG,"createAlbyRow");
		long ret;
		setContentValue(albyData);
		// Keeps the entity's ID_DATA out of the insert.
		initialValues.remove("ID_DATA");
		try {
			ret = super.insert("ALBY_DATA", getContentValue());
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			// A caught constraint violation becomes -1 instead of propagating.
			ret = (long) -1;
		}
		return ret;
	}	


	/**
	 * Changes every row matching both serial and key; true when at least one row changed, false
	 * when none matched or a constraint failed.
	 */
	public boolean updateAlbyRow(AlbyRow albyData) {
		boolean ret;
		String whereParameter[] = {albyData.DATA_SERIAL, albyData.DATA_KEY};
		String where = "DATA_SERIAL = ? AND DATA_KEY = ?";
		// ID_DATA is left out of the values, so matched rows keep their own ids.
		setContentValue(albyData);
		initialValues.remove("ID_DATA");
		try {
			ret = super.update("ALBY_DATA", getContentValue(), where, whereParameter) > 0;
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			ret = false;
		}
		return ret;		
	}


	/**
	 * True when at least one row with the serial was removed.
	 */
	public boolean deleteAlbyRowBySerial(String serialNumber) {
		Log.i(TAG,"deleteAlbyRow");
		boolean ret;
		String[] whereParameter = {serialNumber};
		String where = "DATA_SERIAL = ?"; 
		try {
			Log.i(TAG,"deleteAlbyRow selection="+where+", selectionArgs="+whereParameter);
			ret = (super.delete("ALBY_DATA", where, whereParameter) > 0);
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			ret = false;
		}
		return ret;		
	}


	/**
	 * Calls the base delete with an empty selection and no arguments; a reported count of zero
	 * gives false.
	 */
	public boolean deleteAlbyRow() {
		Log.i(TAG,"deleteAlbyRow");
		boolean ret;
		String[] whereParameter = {};
		String where = ""; 
		try {
			ret = (super.delete("ALBY_DATA", where, whereParameter) > 0);
		}catch (SQLiteConstraintException sqLiteConstraintException) {
			Log.w("Database", sqLiteConstraintException.getMessage());
			ret = false;
		}
		return ret;		
	}
	
	
}
