package com.tordetix.android.opengl;

import android.content.Context;

/**
 * The project's GL view. It keeps its EGL context while paused, so textures survive a pause;
 * Canvas.useSystemGLSurfaceView marks the other case, where GLTextureManager keeps copies to
 * reload them.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	public GLSurfaceView(Context context) {
		super(context);
		// Without this the EGL context, and every texture in it, can be lost on onPause.
		setPreserveEGLContextOnPause(true);
	}
}
