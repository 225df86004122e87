package com.tordetix.android.pim;

import android.database.Cursor;

import java.util.Map;

/**
 * A PIM item (a contact, an event) read from the current row of an Android cursor. Fields are
 * numbered as in JSR-75 and mapped to the cursor's column names. A string array field is one
 * column, given as an array of its one value.
 */
public class AndroidPIMItem {
	protected Cursor cursor;
	protected Map<Integer, String> columnNames;

	public AndroidPIMItem(Cursor c, Map<Integer, String> columnNameMap) {
		this.cursor = c;
		this.columnNames = columnNameMap;
	}

	/**
	 * null for a field that has no column in the map.
	 */
	public String getColumnName(int field) {
		return columnNames.get(field);
	}

	public String getString(String columnName) {
		// Reads the cursor's current row; an unknown column name throws IllegalArgumentException.
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}

	public String[] getStringArray(String columnName) {
		String value = getString(columnName);
		// A null column stays null rather than becoming an array holding null.
		return value == null ? null : new String[] {value};
	}

	/**
	 * Milliseconds since 1970, as Android keeps dates.
	 */
	public long getDate(String columnName) {
		// The column must hold a number; Android keeps dates as milliseconds.
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}

	public String getString(int field, int index) {
		return getString(getColumnName(field));
	}

	public String[] getStringArray(int field, int index) {
		return getStringArray(getColumnName(field));
	}

	public long getDate(int field, int index) {
		return getDate(getColumnName(field));
	}
}
