/*
 * Builds a PreloadingAndroidPIMItem from a two-row MatrixCursor and checks its values after the
 * cursor has moved to the second row. One map sends field ids to column names; the other sends
 * column names to the Java type each value is read as.
 */
package com.tordetix.android.pim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import com.tordetix.test.MidpTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A PIM item that reads its row once, so the cursor may move on.
 */
@RunWith(MidpTestRunner.class)
public class PreloadingAndroidPIMItemTest {

	@Test
	public void valuesAreReadOnceFromTheRowTheCursorWasOn() {
		MatrixCursor contacts = new MatrixCursor(new String[] {"display_name", "phone", "birthday", "note"});
		contacts.addRow(new Object[] {"Li Lei", "10086", 631152000000L, "first"});
		contacts.addRow(new Object[] {"Han Meimei", "10010", 946684800000L, "second"});
		// Field ids 105, 115, 101 and 108 name four columns, but only the first three are given a
		// type below.
		Map<Integer, String> columns = new HashMap<Integer, String>();
		columns.put(105, "display_name");
		columns.put(115, "phone");
		columns.put(101, "birthday");
		columns.put(108, "note");
		// The String[] type turns the single phone string into a one-element array, and the Date
		// type lets getDate return the stored milliseconds.
		Map<String, Class> types = new HashMap<String, Class>();
		types.put("display_name", String.class);
		types.put("phone", String[].class);
		types.put("birthday", Date.class);

		contacts.moveToFirst();
		PreloadingAndroidPIMItem item = new PreloadingAndroidPIMItem(contacts, columns, types);
		// Moving on before any read shows that the item copied the first row when it was built.
		contacts.moveToNext();

		assertEquals("Li Lei", item.getString(105, 0));
		assertArrayEquals(new String[] {"10086"}, item.getStringArray(115, 0));
		assertEquals(631152000000L, item.getDate(101, 0));
		// note has a field id but no type, so it was never loaded and reads as null.
		assertNull("a column not preloaded gives nothing", item.getString(108, 0));
	}
}
