package com.tordetix.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.mango.ndk.LogoView;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.stubs.GLStandIn;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part in starting the game: Android's life cycle through Robolectric, and the
 * GL thread, which Robolectric's GLSurfaceView never runs, with the GL stand-in. The game's own
 * thread runs as it does on a device; the main looper is idled while it waits on it.
 */
public class GameHost {
	public final GLStandIn gpu = new GLStandIn();
	public ActivityController<XuanYuanActivity> controller;
	public XuanYuanActivity activity;
	public int splashFrames;

	/**
	 * Creates, starts and resumes XuanYuanActivity.
	 */
	public XuanYuanActivity create() {
		controller = Robolectric.buildActivity(XuanYuanActivity.class).create().start().resume().visible();
		activity = controller.get();
		return activity;
	}

	/**
	 * Runs the splash until the game has shown its canvas.
	 */
	public void start() {
		if (activity == null)
			create();
		LogoView logo = LogoView.instance;
		logo.onSurfaceCreated(gpu.gl, null);
		logo.onSurfaceChanged(gpu.gl, logo.getWidth(), logo.getHeight());
		long end = System.currentTimeMillis() + 30000;
		while (!canvasOnScreen()) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the game did not put its canvas on screen");
			if (!NDKMain.ready || splashFrames < 205) {
				logo.onDrawFrame(gpu.gl);
				splashFrames++;
			}
			idle();
		}
		NDKMIDlet.canvas.onSurfaceCreated(gpu.gl, null);
		NDKMIDlet.canvas.onSurfaceChanged(gpu.gl, logo.getWidth(), logo.getHeight());
	}

	public boolean canvasOnScreen() {
		if (NDKMIDlet.canvas == null)
			return false;
		View canvasView = NDKMIDlet.canvas.getView();
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildCount() == 1 && content.getChildAt(0) == canvasView;
	}

	/**
	 * Runs what other threads posted to the UI thread, and the next frame's layout.
	 */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * One frame of the game on the GL thread.
	 */
	public void frame() {
		NDKMIDlet.canvas.onDrawFrame(gpu.gl);
	}
}
