/*
 * Drives the launcher activity through a MangoHost and checks the engine's side through
 * NDKMain.getGlobalValue, which returns the last arguments a named engine entry point received as
 * comma-joined text. Calling create copies the packaged files and builds the views, surface starts
 * the engine, frame runs one engine tick and events runs what was queued for the engine. The first
 * test follows one run from the file copy through frames, keys and touches to the bitmap view. The
 * second follows text from the engine into the keyboard field and back, and the third checks the
 * launcher's own string decoder.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.MangoHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;
import com.tordetix.test.Within;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The mango launcher starts the engine on its GL view and hands it keys and touches.
 */
@RunWith(MidpTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns whether the activity consumed the key, so a test can see the launcher claim a key
	 * even when the engine never receives it.
	 */
	private static boolean key(MainActivity activity, int action, int keyCode) {
		return activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	@Test
	public void theFirstRunCopiesTheListAndTheEngineGetsFramesKeysAndTouches() throws Exception {
		MangoHost host = new MangoHost();
		MainActivity activity = host.create();
		String[] copied = activity.getFilesDir().list();
		// File.list gives the names in no set order, so they are sorted before the compare.
		Arrays.sort(copied);
		assertArrayEquals("every listed file, then the list", new String[] {"a.mp3", "b_Android.etf.gz", "c.mp3",
				"client.data"}, copied);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(MainActivity.mGameGLSurfaceView, Views.all(content, GameGLSurfaceView.class).get(0));

		// Before host.surface the key is still claimed but not passed on: no key record exists yet
		// and the engine is not ready.
		assertTrue("consumed before the engine is ready", key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertNull(NDKMain.getGlobalValue("WndKeyEventProc"));
		assertFalse(NDKMain.ready);

		host.surface();
		assertTrue(NDKMain.ready);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The engine is created with the display size, recorded as "width,height".
		assertEquals(width + "," + height, NDKMain.getGlobalValue("gmaincreate"));
		assertEquals("the GL view has the whole screen", width + "," + height,
				MainActivity.mGameGLSurfaceView.getWidth() + "," + MainActivity.mGameGLSurfaceView.getHeight());
		host.frame();
		host.frame();
		// Each host.frame ticks the engine once, so two frames leave a count of 2.
		assertEquals("2", NDKMain.getGlobalValue("gmainloop"));

		assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		// A key record is "code,action", with KeyEvent.ACTION_DOWN being 0 and ACTION_UP being 1,
		// so releasing the 0 key gives KEYCODE_0 + ",1".
		assertEquals(KeyEvent.KEYCODE_DPAD_CENTER + ",0", NDKMain.getGlobalValue("WndKeyEventProc"));
		assertTrue(key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		assertEquals(KeyEvent.KEYCODE_0 + ",1", NDKMain.getGlobalValue("WndKeyEventProc"));
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("other keys stay with the system", KeyEvent.KEYCODE_0 + ",1", NDKMain.getGlobalValue("WndKeyEventProc"));

		// A touch record is "x,y,action"; ACTION_DOWN is 0 and ACTION_MOVE is 2, which is why the
		// move reads "150,250,2".
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		assertEquals("100,200,0", NDKMain.getGlobalValue("WndTouchEventProc"));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 250, 0));
		assertEquals("150,250,2", NDKMain.getGlobalValue("WndTouchEventProc"));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 120, 220, 0));
		assertEquals("a cancel is dropped", "150,250,2", NDKMain.getGlobalValue("WndTouchEventProc"));

		// A second, bitmap-drawn view is created, stopped and restarted by hand to show that its
		// ticking resumes with a new surface.
		GameSurfaceView bitmapView = new GameSurfaceView(activity, width, height);
		bitmapView.surfaceCreated(bitmapView.getHolder());
		bitmapView.surfaceDestroyed(bitmapView.getHolder());
		// Idling the main looper runs anything the stop posted before the frame count is read.
		shadowOf(Looper.getMainLooper()).idle();
		String frames = NDKMain.getGlobalValue("gmainloop");
		bitmapView.surfaceCreated(bitmapView.getHolder());
		// The pause gives the view's ticking real time to move the frame count on.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("the bitmap view ticks again when its surface comes back", frames,
				NDKMain.getGlobalValue("gmainloop"));
		bitmapView.surfaceDestroyed(bitmapView.getHolder());
	}

	/**
	 * The engine opens the keyboard on the text field, and the typed word reaches the engine.
	 */
	@Test
	public void theEnginesKeyboardTypesIntoTheTextFieldAndTheWordReachesTheEngine() throws Exception {
		MangoHost host = new MangoHost();
		MainActivity activity = host.create();
		host.surface();
		// The engine is already up from host.surface; this gives it the text "hi" that the field
		// must show once the keyboard opens.
		host.renderer.handleInsertText("hi");
		GameEditText field = Views.all(activity.findViewById(android.R.id.content), GameEditText.class).get(0);

		// The keyboard is opened from a thread other than the main one, and joined, so its call
		// has returned before the main looper runs whatever it posted.
		Thread engine = new Thread(GameGLSurfaceView::openIMEKeyboard);
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(field.hasFocus());
		assertEquals("the engine's text", "hi", field.getText().toString());

		field.setText("word");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// After Done, host.events lets the queued text reach the engine, which records it as
		// nativeInsertText.
		host.events();
		assertEquals("word", NDKMain.getGlobalValue("nativeInsertText"));

		// Closing the keyboard hands focus back to the GL view once the main looper has run.
		GameGLSurfaceView.closeIMEKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MainActivity.mGameGLSurfaceView.hasFocus());
	}

	/**
	 * Lays out a length-prefixed string, a two-byte big-endian count and then the given bytes, and
	 * decodes it with MainActivity.readUTF; the inputs here are short, so the high count byte
	 * stays zero.
	 */
	private static String read(int... bytes) throws IOException {
		byte[] data = new byte[bytes.length + 2];
		data[1] = (byte) bytes.length;
		for (int i = 0; i < bytes.length; i++)
			data[i + 2] = (byte) bytes[i];
		return MainActivity.readUTF(new DataInputStream(new ByteArrayInputStream(data)));
	}

	/**
	 * Passes only if decoding throws UTFDataFormatException; a normal return reaches fail, whose
	 * AssertionError is not caught here.
	 */
	private static void assertMalformed(int... bytes) throws IOException {
		try {
			read(bytes);
			fail("malformed");
		} catch (UTFDataFormatException expected) {
		}
	}

	@Test
	public void readUTFDecodesOneTwoAndThreeByteCharacters() throws Exception {
		assertEquals("a.mp3", read('a', '.', 'm', 'p', '3'));
		// 0xC3 0xA9 is the two-byte UTF-8 form of é and 0xE4 0xB8 0xAD the three-byte form of 中,
		// so "a" plus these five bytes decodes to three characters.
		assertEquals("aé中", read('a', 0xC3, 0xA9, 0xE4, 0xB8, 0xAD));
		assertEquals("", read());
		// A lead byte whose continuation bytes are cut off by the count is malformed, as is a lead
		// followed by a byte outside the 10xxxxxx continuation form.
		assertMalformed('a', 0xC3);
		assertMalformed(0xE4, 0xB8);
		assertMalformed(0xC3, 'a');
		assertMalformed(0xE4, 0xB8, 'a');
		// The four-byte UTF-8 form is expected to be rejected as well.
		assertTrue(Within.thrown(() -> read(0xF0, 0x9F, 0x98, 0x80)) instanceof UTFDataFormatException);
	}
}
