/*
 * Dispatches built touch events to the game canvas and checks the MultiWndTouchEventProc value the
 * engine records. A touch is held until host.frame() runs. It then arrives as bracketed pointer
 * ids, x values and y values, followed by an action number. The host must be started before the
 * canvas view exists, and GlobalVar.pauseUIEvent blocks touches while it is set.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.view.View;

import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Touches on the canvas are queued and reach the engine on the next frame.
 */
@RunWith(MidpTestRunner.class)
public class TouchTest {

	/**
	 * Pointer i gets id i and its coordinates from the flat list x0, y0, x1, y1 and so on; an odd
	 * trailing value is ignored.
	 */
	private static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	@Test
	public void singleAndTwoPointerTouchesArriveOnTheNextFrameWithTheirActions() {
		GameHost host = new GameHost();
		host.start();
		View canvas = NDKMIDlet.canvas.getView();

		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
		// Before a frame runs the engine has received nothing, so the value is still null.
		assertNull(NDKMain.getGlobalValue("MultiWndTouchEventProc"));
		host.frame();
		// The actions seen in this test are 0 for down, 1 for up, 2 for move and 3 for cancel.
		assertEquals("[0],[100],[200],0", NDKMain.getGlobalValue("MultiWndTouchEventProc"));

		// The pointer index shifted into the action names the pointer that changed. So only
		// pointer 1 is reported, with action 0, even though the event carries both pointers.
		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 200, 300, 400));
		host.frame();
		assertEquals("the second pointer goes down", "[1],[300],[400],0", NDKMain.getGlobalValue("MultiWndTouchEventProc"));

		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 210, 310, 410));
		host.frame();
		// A move reports every pointer, with the values inside each bracket separated by spaces.
		assertEquals("[0 1],[110 310],[210 410],2", NDKMain.getGlobalValue("MultiWndTouchEventProc"));

		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				110, 210, 310, 410));
		host.frame();
		// The second pointer's up is reported alone, as action 1.
		assertEquals("[1],[310],[410],1", NDKMain.getGlobalValue("MultiWndTouchEventProc"));

		// while an input box is open the canvas takes no touches
		GlobalVar.pauseUIEvent = true;
		// With the pause flag set the up is dropped rather than queued, so after the frame the
		// value is still the previous pointer-up.
		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 5, 6));
		host.frame();
		assertEquals("[1],[310],[410],1", NDKMain.getGlobalValue("MultiWndTouchEventProc"));
		GlobalVar.pauseUIEvent = false;
		// Once the flag is cleared, the cancel reaches the engine as action 3.
		canvas.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 5, 6));
		host.frame();
		assertEquals("[0],[5],[6],3", NDKMain.getGlobalValue("MultiWndTouchEventProc"));
	}
}
