/*
 * Releases hardware keys on a freshly created activity. Each mapped key becomes an addEvent of its
 * event code, a scan code and false, and the release is reported as handled. A is passed to the
 * system but still sends FIRE_PRESSED. Back, released on the splash, closes the activity.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Hardware keys reach the engine when they are released.
 */
@RunWith(MidpTestRunner.class)
public class KeyTest {

	private static boolean release(XuanYuanActivity activity, int keyCode, int scanCode) {
		// An ACTION_UP with the given key code, and the scan code as the eighth argument.
		return activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, scanCode));
	}

	@Test
	public void releasedKeysBecomeEngineEventsAndBackOnTheSplashCloses() {
		XuanYuanActivity activity = new GameHost().create();
		// Each row holds the key code, the scan code sent, the expected event and the expected
		// scan code; B is reported as a back release with 305, not the 48 sent.
		int[][] keys = {
				{KeyEvent.KEYCODE_MENU, 139, XuanYuanActivity.EVENT_MENU, 139},
				{KeyEvent.KEYCODE_ENTER, 28, XuanYuanActivity.EVENT_BUTTON_START, 28},
				{KeyEvent.KEYCODE_BUTTON_SELECT, 314, XuanYuanActivity.EVENT_BUTTON_SELECT, 314},
				{KeyEvent.KEYCODE_X, 45, XuanYuanActivity.EVENT_BUTTON_X, 45},
				{KeyEvent.KEYCODE_BUTTON_Y, 308, XuanYuanActivity.EVENT_BUTTON_Y, 308},
				{KeyEvent.KEYCODE_B, 48, XuanYuanActivity.EVENT_BACK_KEY_RELEASED, 305},
		};
		for (int[] k : keys) {
			assertTrue(release(activity, k[0], k[1]));
			assertEquals(k[2] + "," + k[3] + ",false", NDKMain.getGlobalValue("addEvent"));
		}

		// A returns false, leaving the key to the system, yet FIRE_PRESSED still goes out through
		// sendKeyPressed.
		assertFalse("A is left to the system too", release(activity, KeyEvent.KEYCODE_A, 30));
		assertEquals(String.valueOf(XuanYuanActivity.FIRE_PRESSED), NDKMain.getGlobalValue("sendKeyPressed"));

		assertFalse(activity.isFinishing());
		// Back is taken, reported as a back release with its own scan code, and finishes the
		// activity while the splash shows.
		assertTrue(release(activity, KeyEvent.KEYCODE_BACK, 158));
		assertTrue("Back on the splash closes the game", activity.isFinishing());
		assertEquals(XuanYuanActivity.EVENT_BACK_KEY_RELEASED + ",158,false", NDKMain.getGlobalValue("addEvent"));
	}
}
