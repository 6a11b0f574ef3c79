package com.ralmevio.velnotia.api.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: queries, inserts, updates and deletes over the application's database.
 */
public abstract class DbContentProvider {

	protected SQLiteDatabase mDb;

	public DbContentProvider(SQLiteDatabase db) {
		this.mDb = db;
	}

	/**
	 * Builds the entity of the cursor's current row.
	 */
	protected abstract <T> T cursorToEntity(Cursor cursor);

	/**
	 * @return the id of the new row; a constraint failure throws SQLiteConstraintException
	 */
	public long insert(String tableName, ContentValues values) {
		// insertOrThrow raises on failure instead of returning -1.
		return mDb.insertOrThrow(tableName, null, values);
	}

	public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping or having is applied, and null columns selects every column.
		return mDb.query(tableName, columns, selection, selectionArgs, null, null, sortOrder);
	}

	public int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed. A null selection updates every row.
		return mDb.update(tableName, values, selection, selectionArgs);
	}

	public int delete(String tableName, String selection, String[] selectionArgs) {
		// Returns the number of rows deleted. A null selection deletes every row.
		return mDb.delete(tableName, selection, selectionArgs);
	}
}
