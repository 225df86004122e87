/*
 * Checks how packaged files are placed in the data folder when the activity is created. The .mp3
 * entries named in client.data are copied, and waitFor polls up to ten seconds for them. When the
 * package is newer than the local list, the listed files are deleted and the list is copied again.
 * After cleanFolder, only two named files remain, and the copies come back.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The packaged files the game keeps in its data folder, listed in client.data.
 */
@RunWith(MidpTestRunner.class)
public class FirstRunTest {

	private static void waitFor(File... files) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!Arrays.stream(files).allMatch(File::exists) && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	@Test
	public void theListIsCopiedRefreshedForANewerPackageAndCopiedAgainAfterACleaning() throws Exception {
		File data = new GameHost().create().getFilesDir();
		File list = new File(data, "client.data");
		File a = new File(data, "a.mp3");
		File c = new File(data, "c.mp3");
		File b = new File(data, "b_Android4.etf.gz");
		assertTrue(list.exists());
		waitFor(a, c);
		assertTrue("the .mp3 entries are copied", a.exists() && c.exists());
		// The .etf.gz file is absent after the first creation.
		assertFalse(b.exists());

		// the package is newer than the local list: listed files go, the list is copied again
		b.createNewFile();
		// Dating the list back makes the package look newer, so the next create deletes the listed
		// files, including the hand-made b.
		list.setLastModified(1000);
		new GameHost().create();
		assertFalse(a.exists() || b.exists() || c.exists());
		assertTrue(list.lastModified() > 1000);

		File kept = new File(data, "ficon.pip");
		File rows = new File(data, "user_rowAcc.dat");
		kept.createNewFile();
		rows.createNewFile();
		// Empties the folder except ficon.pip and user_rowAcc.dat; client.data goes as well.
		NDKApplication.cleanFolder(data.getAbsolutePath() + "/");
		String[] left = data.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] {"ficon.pip", "user_rowAcc.dat"}, left);
		waitFor(a, c);
		assertTrue("cleaning the data folder copies the files again", a.exists() && c.exists());
	}
}
