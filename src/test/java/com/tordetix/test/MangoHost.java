package com.tordetix.test;

import com.tordetix.mango.GameGLRender;
import com.tordetix.mango.GameGLSurfaceView;
import com.tordetix.mango.MainActivity;
import com.tordetix.stubs.GLStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the mango launcher: Android's life cycle through Robolectric, and the
 * GL thread on the renderer the launcher's GL view was given, with the GL stand-in.
 */
public class MangoHost {
	public final GLStandIn gpu = new GLStandIn();
	public ActivityController<MainActivity> controller;
	public MainActivity activity;
	public GameGLRender renderer;

	public MainActivity create() throws ReflectiveOperationException {
		controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		activity = controller.get();
		Field field = GameGLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		renderer = (GameGLRender) field.get(null);
		return activity;
	}

	/**
	 * The surface appears: the engine is created.
	 */
	public void surface() {
		renderer.onSurfaceCreated(gpu.gl, null);
		renderer.onSurfaceChanged(gpu.gl, MainActivity.mGameGLSurfaceView.getWidth(),
				MainActivity.mGameGLSurfaceView.getHeight());
	}

	public void frame() {
		renderer.onDrawFrame(gpu.gl);
	}

	/**
	 * Waits until the GL thread has run the events queued so far: it runs them in order, with no
	 * surface too.
	 */
	public void events() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		MainActivity.mGameGLSurfaceView.queueEvent(done::countDown);
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the GL thread runs no events");
	}
}
