/*
 * Describes the PIPETTE_EVENT table and holds one event row. Constants give the table name, the
 * column names, the full column list and the CREATE TABLE statement, and the public fields mirror
 * those columns. toJSON and toString turn a filled-in instance into JSON or a readable line.
 */
package com.ralmevio.velnotia.api.database.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PipetteEvent {
	
	/* Table and columns */
	public static final String PIPETTE_EVENT_TABLE = "PIPETTE_EVENT";
	
	public static final String COLUMN_ID = "ID_DATA";
	public static final String COLUMN_SERIAL = "EVENT_SERIAL";
	public static final String COLUMN_EVENT_DATETIME = "EVENT_DATETIME";
	public static final String COLUMN_EVENT_USER_ID = "EVENT_USER_ID";
	public static final String COLUMN_EVENT_APPLICATION_ID = "EVENT_APPLICATION_ID";
	public static final String COLUMN_EVENT_FIRMWARE_VERSION = "EVENT_FIRMWARE_VERSION";
	public static final String COLUMN_EVENT_SCORE = "EVENT_SCORE";
	/**
	 * Declared VARCHAR(2000), but SQLite does not enforce declared lengths, so longer text is
	 * stored as given.
	 */
	public static final String COLUMN_EVENT_FORCE_INFOS = "EVENT_FORCE_INFOS";

	/**
	 * Lists all eight columns with the key first; a query given this array gets them back in this
	 * order.
	 */
	public static final String[] PIPETTE_EVENT_COLUMNS = new String[] { 
		COLUMN_ID,
		COLUMN_SERIAL, 
		COLUMN_EVENT_DATETIME, 
		COLUMN_EVENT_USER_ID,
		COLUMN_EVENT_APPLICATION_ID, 
		COLUMN_EVENT_FIRMWARE_VERSION, 
		COLUMN_EVENT_SCORE, 
		COLUMN_EVENT_FORCE_INFOS 
	};

	/* Data */
	public long ID_DATA;
	public String EVENT_SERIAL;
	public String EVENT_DATETIME;
	/**
	 * The int fields default to 0, so an unset user, application or score cannot be told apart
	 * from a real 0. The INTEGER columns accept NULL, but these fields cannot hold it.
	 */
	public int EVENT_USER_ID;
	public int EVENT_APPLICATION_ID;
	public String EVENT_FIRMWARE_VERSION;
	public int EVENT_SCORE;
	public String EVENT_FORCE_INFOS;

	/* Table database creation string */
	public static final String PIPETTE_EVENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PIPETTE_EVENT_TABLE + " (" 
														+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
														+ COLUMN_SERIAL + " VARCHAR(255) NOT NULL, "
														+ COLUMN_EVENT_DATETIME + " VARCHAR(255) NOT NULL, "
														+ COLUMN_EVENT_USER_ID + " INTEGER, "
														+ COLUMN_EVENT_APPLICATION_ID + " INTEGER, "
														+ COLUMN_EVENT_FIRMWARE_VERSION + " VARCHAR(255) NOT NULL, "
														+ COLUMN_EVENT_SCORE + " INTEGER, "
														+ COLUMN_EVENT_FORCE_INFOS 	+ " VARCHAR(2000) NOT NULL" + ")";

	private final String TAG = "PipetteEvent";

	/**
	 * ID_DATA starts at -1 until a caller sets it; the other fields keep Java defaults, 0 for ints
	 * and null for strings.
	 */
	public PipetteEvent() {
		this.ID_DATA = -1;
	}

	/**
	 * Int fields are always written, as 0 when unset. A null string field drops its key, because
	 * org.json's put removes a key given null; for example, an unset EVENT_SERIAL is absent from
	 * the result.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		jsonObject.put(COLUMN_ID, this.ID_DATA);
		jsonObject.put(COLUMN_SERIAL, this.EVENT_SERIAL);
		jsonObject.put(COLUMN_EVENT_DATETIME, this.EVENT_DATETIME);
		jsonObject.put(COLUMN_EVENT_USER_ID, this.EVENT_USER_ID);
		jsonObject.put(COLUMN_EVENT_APPLICATION_ID, this.EVENT_APPLICATION_ID);
		jsonObject.put(COLUMN_EVENT_FIRMWARE_VERSION, this.EVENT_FIRMWARE_VERSION);
		jsonObject.put(COLUMN_EVENT_SCORE, this.EVENT_SCORE);
		jsonObject.put(COLUMN_EVENT_FORCE_INFOS, this.EVENT_FORCE_INFOS);

		return jsonObject;
	}

	/**
	 * Null string fields appear as the text null.
	 */
	@Override
	public String toString() {
		return "PipetteEvent [ID_DATA:" + this.ID_DATA + ", EVENT_SERIAL:" + this.EVENT_SERIAL + ", EVENT_DATETIME:" + this.EVENT_DATETIME + ", EVENT_USER_ID:" + this.EVENT_USER_ID
				+ ", EVENT_APPLICATION_ID:" + this.EVENT_APPLICATION_ID + ", EVENT_FIRMWARE_VERSION:" + this.EVENT_FIRMWARE_VERSION + ", EVENT_SCORE:" + this.EVENT_SCORE + ", EVENT_FORCE_INFOS:"
				+ this.EVENT_FORCE_INFOS + "]";
	}
}
