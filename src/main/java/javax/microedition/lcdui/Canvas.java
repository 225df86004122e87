package javax.microedition.lcdui;

import android.view.View;

import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLSurfaceView;

/**
 * A screen the game draws itself. The project draws through OpenGL only: the canvas's view is a
 * GLSurfaceView with the canvas as its renderer and touch listener, rendering when asked.
 * repaint() asks for a frame; the frame sets glPaintOver and notifies the canvas, which
 * serviceRepaints() waits for.
 */
public abstract class Canvas extends Displayable implements GLSurfaceView.Renderer, View.OnTouchListener {
	public static boolean openglMode = false;
	public static boolean forceOpenGL = false;
	public static boolean useSystemGLSurfaceView = false;
	/**
	 * The OpenGL ES client version the canvas's view asks for.
	 */
	public static int GL_VERSION = 1;

	/**
	 * The longest serviceRepaints waits for a frame, in milliseconds.
	 */
	protected static final long REPAINT_WAIT = 1000;

	public volatile boolean glPaintBegin;
	public volatile boolean glPaintOver;

	protected boolean fullScreenMode;
	protected GLSurfaceView view;

	protected Canvas() {
		// The view is made here, so a Canvas can only be created once Platform.mainActivity
		// exists.
		view = new GLSurfaceView(Platform.mainActivity);
		// Must come before setRenderer; GLSurfaceView throws if it comes after.
		view.setEGLContextClientVersion(GL_VERSION);
		view.setRenderer(this);
		// Must come after setRenderer; from here a frame is drawn only on requestRender.
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		view.setOnTouchListener(this);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	protected abstract void paint(Graphics g);

	public View getView() {
		return view;
	}

	public void setFullScreenMode(boolean mode) {
		fullScreenMode = mode;
	}

	public void repaint() {
		// Cleared before asking, so serviceRepaints waits for this frame and not an earlier one.
		glPaintOver = false;
		view.requestRender();
	}

	public void serviceRepaints() {
		// Waits at most REPAINT_WAIT, 1000 ms, even if no frame comes; the loop covers early
		// wakeups.
		long end = System.currentTimeMillis() + REPAINT_WAIT;
		synchronized (this) {
			long left;
			while (!glPaintOver && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					// An interrupt ends the wait early.
					return;
				}
			}
		}
	}

	public void onPause() {
		view.onPause();
	}

	public void onResume() {
		view.onResume();
	}
}
