package com.tordetix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Android's SMS provider (content://sms), which is part of the phone, not of this
 * project: it keeps the messages inserted into it in memory, with the columns _id, address, body
 * and date, and tells observers of each insert. A sort order of "date desc" gives the newest
 * message first; any other order gives them as inserted.
 */
public class SmsProviderStandIn extends ContentProvider {
	private static final String[] COLUMNS = {"_id", "address", "body", "date"};
	private final List<Object[]> rows = new ArrayList<Object[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = rows.size() + 1;
		rows.add(new Object[] {id, values.getAsString("address"), values.getAsString("body"), values.getAsLong("date")});
		Uri inserted = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(inserted, null);
		return inserted;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Projection and selection are ignored here, unlike Android's SMS provider, which applies
		// them.
		List<Object[]> result = new ArrayList<Object[]>(rows);
		if ("date desc".equalsIgnoreCase(sortOrder)) {
			result.sort(Comparator.comparing((Object[] row) -> (Long) row[3]).reversed());
		}
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (Object[] row : result) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
