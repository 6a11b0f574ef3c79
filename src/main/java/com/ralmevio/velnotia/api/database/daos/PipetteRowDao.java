/*
 * Reads and writes rows of the PIPETTE_DATA table through the query, insert, update and delete
 * helpers inherited from DbContentProvider. Every write first calls setContentValue, which fills
 * the shared initialValues field from a PipetteRow. It then strips the ID column and passes
 * getContentValue's map to the helper. Every read runs a query, turns each cursor row into a
 * PipetteRow with cursorToEntity, adds that row's JSON text to a JSONArray, and closes the cursor.
 * A SQLiteConstraintException is logged and reported as -1 or false; any other exception reaches
 * the caller.
 */
package com.ralmevio.velnotia.api.database.daos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmevio.velnotia.api.database.DbContentProvider;
import com.ralmevio.velnotia.api.database.models.PipetteRow;

import org.json.JSONArray;
import org.json.JSONException;

public class PipetteRowDao extends DbContentProvider {

	/* database */
	private ContentValues initialValues;

	/**
	 * Holds the cursor of the latest find call; each find method overwrites it and closes it after
	 * reading, so calls on one instance must not overlap.
	 */
	private Cursor cursor;

	/* variable debug */
	private final String TAG = "PipetteRowDao";

	public PipetteRowDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * A column is copied only when the cursor contains it, so a query with fewer columns leaves
	 * the others at their defaults: ID_DATA stays -1 from the PipetteRow constructor and strings
	 * stay null. A null cursor yields such an empty row rather than an exception.
	 */
	@Override
	protected PipetteRow cursorToEntity(Cursor cursor) {
		PipetteRow pipette = new PipetteRow();

		if (cursor != null) {
			if (cursor.getColumnIndex(PipetteRow.COLUMN_ID) != -1)
				pipette.ID_DATA = cursor.getLong(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_ID));
			if (cursor.getColumnIndex(PipetteRow.COLUMN_SERIAL) != -1)
				pipette.DATA_SERIAL = cursor.getString(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_SERIAL));
			if (cursor.getColumnIndex(PipetteRow.COLUMN_MODEL) != -1)
				pipette.DATA_MODEL = cursor.getString(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_MODEL));
			if (cursor.getColumnIndex(PipetteRow.COLUMN_DATA_DATETIME) != -1)
				pipette.DATA_DATETIME = cursor.getString(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_DATA_DATETIME));
			if (cursor.getColumnIndex(PipetteRow.COLUMN_DATA_KEY) != -1)
				pipette.DATA_KEY = cursor.getString(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_DATA_KEY));
			if (cursor.getColumnIndex(PipetteRow.COLUMN_DATA_VALUE) != -1)
				pipette.DATA_VALUE = cursor.getString(cursor.getColumnIndexOrThrow(PipetteRow.COLUMN_DATA_VALUE));

		}

		return pipette;
	}

	/**
	 * Builds a new map on every call, so values from an earlier row never carry into the next
	 * write; it must run before getContentValue.
	 */
	private void setContentValue(PipetteRow pipette) {
		/* initialisation de notre contentValue */
		this.initialValues = new ContentValues();

		// The ID is always put here; createPipetteRow removes it afterwards so SQLite assigns it,
		// and update removes it so each row keeps its own.
		this.initialValues.put(PipetteRow.COLUMN_ID, pipette.ID_DATA);
		this.initialValues.put(PipetteRow.COLUMN_SERIAL, pipette.DATA_SERIAL);
		this.initialValues.put(PipetteRow.COLUMN_MODEL, pipette.DATA_MODEL);
		this.initialValues.put(PipetteRow.COLUMN_DATA_DATETIME, pipette.DATA_DATETIME);
		this.initialValues.put(PipetteRow.COLUMN_DATA_KEY, pipette.DATA_KEY);
		this.initialValues.put(PipetteRow.COLUMN_DATA_VALUE, pipette.DATA_VALUE);

	}

	/**
	 * Returns the map from the latest setContentValue call, or null if none has run yet on this
	 * instance.
	 */
	private ContentValues getContentValue() {
		return this.initialValues;
	}

	/**
	 * Get all pipette data rows from database, as JSON strings
	 */
	public JSONArray findAllPipetteRow() throws JSONException {

		JSONArray array = new JSONArray();

		/* on récupère notre curseur */
		cursor = super.query(PipetteRow.PIPETTE_DATA_TABLE, PipetteRow.PIPETTES_COLUMNS, "", new String[]{}, PipetteRow.COLUMN_ID);

		// Toujour un Cursor.moveToFirst() suivant d'où on commence à récupérer
		// nos données
		// en suite toujours un while(!Cursor.isAfterLast()) suivi d'un
		// Cursor.moveToNext()
		if (cursor != null) {
			// On an empty result moveToFirst finds no row and isAfterLast is already true, so the
			// loop is skipped and an empty array comes back. Each element is the JSON text of a
			// row, not a JSONObject, so callers must parse every element.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				array.put(this.cursorToEntity(cursor).toJSON().toString());
			}
			cursor.close();
		}

		return array;
	}

	public JSONArray findPipetteRowBySerial(String serial) throws JSONException {
		// The serial is bound as an argument rather than joined into the SQL text, so quotes
		// inside it cannot alter the statement.
		final String where = PipetteRow.COLUMN_SERIAL + " = ?";
		final String[] whereArgs = new String[] { serial };

		JSONArray array = new JSONArray();

		/* on récupère notre curseur */
		cursor = super.query(PipetteRow.PIPETTE_DATA_TABLE, PipetteRow.PIPETTES_COLUMNS, where, whereArgs, PipetteRow.COLUMN_ID);

		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				array.put(this.cursorToEntity(cursor).toJSON().toString());
			}
			cursor.close();
		}

		return array;
	}

	public JSONArray findPipetteRowBySerialAndDate(String serial, String date) throws JSONException {
		// DATA_DATETIME is a VARCHAR column, so >= compares text: a row matches when its stored
		// string sorts at or after date. This follows time order only when both strings use the
		// same zero-padded, largest-unit-first format.
		final String where = PipetteRow.COLUMN_SERIAL + " = ? AND " + PipetteRow.COLUMN_DATA_DATETIME + " >= ?";
		final String[] whereArgs = new String[] { serial, date };
		JSONArray array = new JSONArray();

		/* on récupère notre curseur */
		cursor = super.query(PipetteRow.PIPETTE_DATA_TABLE, PipetteRow.PIPETTES_COLUMNS, where, whereArgs, PipetteRow.COLUMN_ID);

		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				array.put(this.cursorToEntity(cursor).toJSON().toString());
			}
			cursor.close();
		}

		return array;
	}

	/**
	 * The passed row's ID_DATA is not updated; the new key is available only from the return
	 * value.
	 */
	public long createPipetteRow(PipetteRow pipetteRow) {
		Log.i(TAG, "createPipetteRow PipetteRow=" + pipetteRow);

		this.setContentValue(pipetteRow);
		this.initialValues.remove(PipetteRow.COLUMN_ID);

		try {
			// Returns whatever the inherited insert returns; only SQLiteConstraintException is
			// caught and turned into -1.
			return super.insert(PipetteRow.PIPETTE_DATA_TABLE, this.getContentValue());
		} catch (SQLiteConstraintException e) {
			Log.w("Database", e.getMessage());
		}
		return -1;
	}

	public boolean updatePipetteRow(PipetteRow pipetteRow) {

		// Matches on serial plus key, not on ID, so every row sharing that pair is overwritten
		// with the same values, including DATA_DATETIME; each row keeps its own ID_DATA.
		final String where = PipetteRow.COLUMN_SERIAL + " = ? AND " + PipetteRow.COLUMN_DATA_KEY + " = ?";
		final String whereArgs[] = new String[] { pipetteRow.DATA_SERIAL, pipetteRow.DATA_KEY };

		this.setContentValue(pipetteRow);
		this.initialValues.remove(PipetteRow.COLUMN_ID);

		try {
			// True when at least one row changed; a serial and key pair that matches no row gives
			// false, the same result as a caught constraint failure.
			return super.update(PipetteRow.PIPETTE_DATA_TABLE, this.getContentValue(), where, whereArgs) > 0;
		} catch (SQLiteConstraintException e) {
			Log.w("Database", e.getMessage());
		}
		return false;

	}

	public boolean deletePipetteRowBySerial(String serial) {
		Log.i(TAG, "deletePipetteRow");

		final String where = PipetteRow.COLUMN_SERIAL + " = ?";
		final String[] whereArgs = new String[] { serial };

		try {
			Log.i(TAG, "deletePipetteRow selection=" + where + ", selectionArgs=" + whereArgs);

			// True only if at least one row with this serial was removed, so an unknown serial
			// gives false.
			return super.delete(PipetteRow.PIPETTE_DATA_TABLE, where, whereArgs) > 0;
		} catch (SQLiteConstraintException e) {
			Log.w("Database", e.getMessage());
		}
		return false;
	}

	public boolean deletePipetteRow() {
		Log.i(TAG, "deletePipetteRow");

		// No condition is given here, unlike deletePipetteRowBySerial. The result is true only
		// when delete reports at least one removed row, so an already empty table gives false.
		final String where = "";
		final String[] whereArgs = new String[] {};

		try {
			return super.delete(PipetteRow.PIPETTE_DATA_TABLE, where, whereArgs) > 0;
		} catch (SQLiteConstraintException e) {
			Log.w("Database", e.getMessage());
		}
		return false;
	}
}
