package com.tordetix.test;

import com.tordetix.mango.GameGLRender;
import com.tordetix.mango.GameGLSurfaceView;
import com.tordetix.mango.MainActivity;
import com.tordetix.stubs.GLStandIn;

import java.lang.reflect.Field;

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
}
