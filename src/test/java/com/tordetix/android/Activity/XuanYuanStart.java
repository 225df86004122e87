/*
 * Output goes only to standard out and is read by eye. The host and engine calls make it fail only
 * by throwing.
 */
package com.tordetix.android.Activity;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the game in Robolectric and prints what came back. It does the host's part (life cycle,
 * GL thread, one touch) and asserts nothing. Run it with: mvn test -Dtest=XuanYuanStart
 */
@RunWith(MidpTestRunner.class)
public class XuanYuanStart {
	/**
	 * Names read back with NDKMain.getGlobalValue after the run; a name the engine never received
	 * prints as null.
	 */
	private static final String[] ENGINE = {"gmaininitialization", "phonemodel", "gmaininitgl", "gmaincreate",
			"gmainloop", "MultiWndTouchEventProc"};

	@Test
	public void start() {
		GameHost host = new GameHost();
		host.create();
		System.out.println("activity: " + host.activity.getClass().getName() + ", package "
				+ host.activity.getPackageName());
		// start() follows create(), and the screen size, splash frame count and GL call count are
		// read only after it.
		host.start();
		System.out.println("screen: " + Platform.displayWidth + " x " + Platform.displayHeight);
		System.out.println("splash: " + host.splashFrames + " frames, GL calls " + host.gpu.calls());

		// Three frames run before the touch and one after it, because a touch reaches the engine
		// only on the next frame.
		for (int i = 0; i < 3; i++)
			host.frame();
		// A single ACTION_DOWN at (100, 200) with no meta state.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		NDKMIDlet.canvas.getView().dispatchTouchEvent(touch);
		host.frame();

		System.out.println("engine received:");
		for (String name : ENGINE)
			System.out.println("  " + name + "(" + NDKMain.getGlobalValue(name) + ")");
		System.out.println("engine ready: " + NDKMain.ready);
		System.out.println("current displayable: " + Display.getDisplay(NDKMIDlet.inst).getCurrent());
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		System.out.println("content view: " + content.getChildAt(0));
	}
}
