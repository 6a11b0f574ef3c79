/*
 * Describes the ALBY_DATA table with its name, column names, column list and CREATE TABLE
 * statement, and holds one row that can render itself as JSON or as a log string. Its layout
 * matches PipetteRow without the model column.
 */
package com.ralmevio.velnotia.api.database.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbyRow {
	/* Table and columns */
	public static final String ALBY_DATA_TABLE = "ALBY_DATA";

	public static final String COLUMN_ID = "ID_DATA";
	public static final String COLUMN_SERIAL = "DATA_SERIAL";
	public static final String COLUMN_DATA_DATETIME = "DATA_DATETIME";
	public static final String COLUMN_DATA_KEY = "DATA_KEY";
	public static final String COLUMN_DATA_VALUE = "DATA_VALUE";

	/**
	 * This order sets the column order of any query given the array; toJSON reuses the same names
	 * as its keys.
	 */
	public static final String[] ALBY_COLUMNS = new String[] { COLUMN_ID, COLUMN_SERIAL, COLUMN_DATA_DATETIME, COLUMN_DATA_KEY, COLUMN_DATA_VALUE };

	/* Data */
	public long ID_DATA;
	public String DATA_SERIAL;
	public String DATA_DATETIME;
	public String DATA_KEY;
	public String DATA_VALUE;

	/* Table database creation string */
	public static final String ALBY_DATA_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ALBY_DATA_TABLE + " (" 
														+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
														+ COLUMN_SERIAL + " VARCHAR(255) NOT NULL, "
														+ COLUMN_DATA_DATETIME + " VARCHAR(255) NOT NULL, "
														+ COLUMN_DATA_KEY + " VARCHAR(255),"
														+ COLUMN_DATA_VALUE + " VARCHAR(255)" + ")";
	
	/* variable debug */
	private final String TAG = "AlbyRow";

	/**
	 * ID_DATA starts at -1 until a caller sets it, and the string fields stay null.
	 */
	public AlbyRow() {
		this.ID_DATA = -1;
	}

	/**
	 * Keys are the column names, so each JSON entry maps back to its column by name. A null string
	 * field is left out, because org.json's put removes the key when given null.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put(COLUMN_ID, this.ID_DATA);
		jsonObject.put(COLUMN_SERIAL, this.DATA_SERIAL);
		jsonObject.put(COLUMN_DATA_DATETIME, this.DATA_DATETIME);
		jsonObject.put(COLUMN_DATA_KEY, this.DATA_KEY);
		jsonObject.put(COLUMN_DATA_VALUE, this.DATA_VALUE);

		Log.i(TAG, "toJSON=" + jsonObject);

		return jsonObject;
	}

	@Override
	public String toString() {
		return "AlbyRow [ID_DATA:" + this.ID_DATA + ", DATA_SERIAL:" + this.DATA_SERIAL + ", DATA_DATETIME:" + this.DATA_DATETIME + ", DATA_KEY:" + this.DATA_KEY + ", DATA_VALUE:" + this.DATA_VALUE + "]";
	}
}
