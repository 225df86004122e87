/*
 * Exercises RmsUtil's static store helpers against a temporary directory. It covers numbered
 * records that are added, overwritten, read and deleted; keyed data entries, where the key byte
 * picks which entry a save replaces; and whole-file save, load and delete. Failure comes back as
 * null or false, not as an exception.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Platform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Record storage as the game keeps its settings: each RmsUtil call opens the store, works on it
 * and closes it, so every call reads what the previous one left in the file.
 */
public class RmsUtilTest {
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	@Before
	public void filesDirectory() {
		// Pointing Platform.baseDir at the rule's folder before each test gives every test an
		// empty store directory. The emptiness check in the last test relies on that.
		Platform.baseDir = files.getRoot();
	}

	@Test
	public void recordsAreAddedSavedLoadedAndDeletedById() {
		// Ids start at 1 and rise with each add, giving 1 and then 2.
		assertEquals(1, RmsUtil.addRecord("scores", new byte[] {1, 2}));
		assertEquals(2, RmsUtil.addRecord("scores", new byte[] {3}));
		assertTrue(RmsUtil.saveRecord("scores", 1, new byte[] {9, 8, 7}));
		assertArrayEquals(new byte[] {9, 8, 7}, RmsUtil.loadRecord("scores", 1));

		assertTrue(RmsUtil.deleteRecord("scores", 2));
		assertNull(RmsUtil.loadRecord("scores", 2));
		// After ids 1 and 2, deleting 2 and adding again gives 3, so a freed id is not handed out
		// again.
		assertEquals("a deleted id is not given again", 3, RmsUtil.addRecord("scores", new byte[0]));
	}

	@Test
	public void dataIsKeyedByItsFirstByteAndFilesUseKeyZero() {
		// Key 1 is saved twice and key 2 once, leaving two entries. The second save for key 1
		// replaces {10, 11} whole with {12}, leaving no trailing byte.
		assertTrue(RmsUtil.saveData("settings", new byte[] {10, 11}, (byte) 1));
		assertTrue(RmsUtil.saveData("settings", new byte[] {20}, (byte) 2));
		assertTrue(RmsUtil.saveData("settings", new byte[] {12}, (byte) 1));
		assertArrayEquals(new byte[] {12}, RmsUtil.getData("settings", (byte) 1));
		assertArrayEquals(new byte[] {20}, RmsUtil.getData("settings", (byte) 2));

		assertTrue(RmsUtil.deleteData("settings", (byte) 1));
		assertNull(RmsUtil.getData("settings", (byte) 1));
		assertArrayEquals(new byte[] {20}, RmsUtil.getData("settings", (byte) 2));
		assertTrue("deleting a key that is not there still succeeds", RmsUtil.deleteData("settings", (byte) 7));

		// deleteRMSFile returns nothing, so the null load afterwards is the only proof that it
		// worked.
		assertTrue(RmsUtil.saveRMSFile("flowAlert", new byte[] {1}));
		assertArrayEquals(new byte[] {1}, RmsUtil.loadRMSFile("flowAlert"));
		RmsUtil.deleteRMSFile("flowAlert");
		assertNull(RmsUtil.loadRMSFile("flowAlert"));
	}

	@Test
	public void missingStoresAndUnknownIdsBecomeFailureValues() {
		// A read on a store that was never written gives null and, as the next line checks,
		// creates no file.
		assertNull("reading never creates a store", RmsUtil.getData("nothing", (byte) 0));
		assertFalse(files.getRoot().list().length > 0);

		RmsUtil.addRecord("one", new byte[] {1});
		// The store holds only id 1, so for id 5 a load gives null and both save and delete report
		// false. Deleting a file that does not exist must not throw.
		assertNull(RmsUtil.loadRecord("one", 5));
		assertFalse(RmsUtil.saveRecord("one", 5, new byte[] {1}));
		assertFalse(RmsUtil.deleteRecord("one", 5));
		RmsUtil.deleteRMSFile("nothing");
	}
}
