package com.tordetix.mango;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.MangoHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the mango launcher in Robolectric and prints what came back. It does the host's part
 * (life cycle, GL thread, one key, one touch) and asserts nothing. Run it with:
 * mvn test -Dtest=MangoStart
 */
@RunWith(MidpTestRunner.class)
public class MangoStart {

	@Test
	public void start() throws Exception {
		MangoHost host = new MangoHost();
		MainActivity activity = host.create();
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("data folder: " + Arrays.toString(activity.getFilesDir().list()));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Lists the views below the layout the launcher set as its content.
		System.out.println("content views: " + Views.all(content.getChildAt(0), View.class));

		host.surface();
		// Three frames, so gmainloop should print 3.
		for (int i = 0; i < 3; i++)
			host.frame();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));

		System.out.println("engine received:");
		for (String name : new String[] {"gmaincreate", "gmainloop", "WndKeyEventProc", "WndTouchEventProc"})
			System.out.println("  " + name + "(" + NDKMain.getGlobalValue(name) + ")");
		System.out.println("engine ready: " + NDKMain.ready);
		// The GL calls the frames made, as recorded by the host's GL.
		System.out.println("GL calls: " + host.gpu.calls());
	}
}
