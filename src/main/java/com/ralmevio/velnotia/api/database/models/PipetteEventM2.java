/*
 * Describes the PIPETTE_EVENT_M2 table and holds one row of it. The shape follows PipetteEvent,
 * but an error code, a duration and an info text replace the score and force columns. The other
 * column name constants hold the same strings as in PipetteEvent, so the two tables share those
 * column names. toJSON logs the row and returns it as JSON keyed by column name; toString gives a
 * one-line form for logs.
 */
package com.ralmevio.velnotia.api.database.models;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PipetteEventM2 {

	/* Table and columns */
	public static final String PIPETTE_EVENT_TABLE 					= "PIPETTE_EVENT_M2";
	public static final String COLUMN_ID 							= "ID_DATA";
	public static final String COLUMN_SERIAL 						= "EVENT_SERIAL";
	public static final String COLUMN_EVENT_DATETIME 				= "EVENT_DATETIME";
	public static final String COLUMN_EVENT_USER_ID 				= "EVENT_USER_ID";
	public static final String COLUMN_EVENT_APPLICATION_ID 			= "EVENT_APPLICATION_ID";
	public static final String COLUMN_EVENT_FIRMWARE_VERSION 		= "EVENT_FIRMWARE_VERSION";
	/**
	 * Stored as text and NOT NULL in the table, so a row to be inserted must supply it, unlike the
	 * integer columns.
	 */
	public static final String COLUMN_EVENT_CODE_ERROR 				= "EVENT_CODE_ERROR";
	public static final String COLUMN_EVENT_DURATION 				= "EVENT_DURATION";
	public static final String COLUMN_EVENT_INFO 					= "EVENT_INFO";

	/**
	 * Nine columns with the key first; a query given this array returns them in this order.
	 */
	public static final String[] PIPETTE_EVENT_COLUMNS = new String[] { COLUMN_ID, COLUMN_SERIAL, 
																		COLUMN_EVENT_DATETIME, COLUMN_EVENT_USER_ID,
																		COLUMN_EVENT_APPLICATION_ID, COLUMN_EVENT_FIRMWARE_VERSION, 
																		COLUMN_EVENT_CODE_ERROR, COLUMN_EVENT_DURATION, 
																		COLUMN_EVENT_INFO };

	/* Data */
	public long ID_DATA;
	public String EVENT_SERIAL;
	public String EVENT_DATETIME;
	public int EVENT_USER_ID;
	public int EVENT_APPLICATION_ID;
	public String EVENT_FIRMWARE_VERSION;
	public String EVENT_CODE_ERROR;
	/**
	 * Defaults to 0, so an unset duration looks the same as a real 0.
	 */
	public int EVENT_DURATION;
	public String EVENT_INFO;

	/* Table database creation string */
	public static final String PIPETTE_EVENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PIPETTE_EVENT_TABLE + " (" 
															+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " 
															+ COLUMN_SERIAL + " VARCHAR(255) NOT NULL, " 
															+ COLUMN_EVENT_DATETIME	+ " VARCHAR(255) NOT NULL, " 
															+ COLUMN_EVENT_USER_ID + " INTEGER, " 
															+ COLUMN_EVENT_APPLICATION_ID + " INTEGER, " 
															+ COLUMN_EVENT_FIRMWARE_VERSION + " VARCHAR(255) NOT NULL, " 
															+ COLUMN_EVENT_CODE_ERROR + " VARCHAR(255) NOT NULL, " 
															+ COLUMN_EVENT_DURATION + " INTEGER, " 
															+ COLUMN_EVENT_INFO + " VARCHAR(2000) NOT NULL" + ")";

	/* variable debug */
	private final String TAG = "PipetteEventM2";

	/**
	 * ID_DATA starts at -1 until a caller sets it.
	 */
	public PipetteEventM2() {
		this.ID_DATA = -1;
	}

	/**
	 * Int fields are always present, while a null string field drops its key because org.json's
	 * put removes a key given null. Every call logs the whole object at info level, including the
	 * full EVENT_INFO text.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put(COLUMN_ID, this.ID_DATA);
		jsonObject.put(COLUMN_SERIAL, this.EVENT_SERIAL);
		jsonObject.put(COLUMN_EVENT_DATETIME, this.EVENT_DATETIME);
		jsonObject.put(COLUMN_EVENT_USER_ID, this.EVENT_USER_ID);
		jsonObject.put(COLUMN_EVENT_APPLICATION_ID, this.EVENT_APPLICATION_ID);
		jsonObject.put(COLUMN_EVENT_FIRMWARE_VERSION, this.EVENT_FIRMWARE_VERSION);
		jsonObject.put(COLUMN_EVENT_CODE_ERROR, this.EVENT_CODE_ERROR);
		jsonObject.put(COLUMN_EVENT_DURATION, this.EVENT_DURATION);
		jsonObject.put(COLUMN_EVENT_INFO, this.EVENT_INFO);

		Log.i(TAG, "toJSON=" + jsonObject);

		return jsonObject;
	}

	/**
	 * Null string fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "PipetteEvent [ID_DATA:" + this.ID_DATA + ", EVENT_SERIAL:" + this.EVENT_SERIAL + ", EVENT_DATETIME:" + this.EVENT_DATETIME + ", EVENT_USER_ID:" + this.EVENT_USER_ID + ", EVENT_APPLICATION_ID:" + this.EVENT_APPLICATION_ID
				+ ", EVENT_FIRMWARE_VERSION:" + this.EVENT_FIRMWARE_VERSION + ", EVENT_CODE_ERROR:" + this.EVENT_CODE_ERROR + ", EVENT_DURATION:" + this.EVENT_DURATION + ", EVENT_INFO:" + this.EVENT_INFO + "]";
	}
}
