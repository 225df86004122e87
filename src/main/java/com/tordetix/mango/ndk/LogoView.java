/*
 * Plays a splash animation on an OpenGL ES 1.x surface while the game starts. A thread started by
 * the constructor requests a render about every 20 ms while the view is shown, and each rendered
 * frame advances tick and draws that frame of animation 0, centred. onSurfaceCreated publishes the
 * surface size and sets ready. NDKCanvas.run waits for ready before it creates the native game and
 * then calls close.
 */
package com.tordetix.mango.ndk;

import android.content.Context;

import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLSurfaceView;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.mango.animate.PipAnimateSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LogoView extends GLSurfaceView implements GLSurfaceView.Renderer, Runnable {
    /**
     * Frame counter, raised once per drawn frame; starting at -5 leaves the first five frames
     * cleared but blank before animation frame 0 appears.
     */
    protected volatile int tick = -5;
    /**
     * Minimum number of drawn frames, not milliseconds, that close waits for; the constructor
     * replaces this default with minShowTime.
     */
    protected int minTick = 200;
    protected PipAnimateSet animate;
    public boolean ready = false;
    protected volatile boolean active;

    /**
     * Set by the constructor so that NDKCanvas.run can reach the view; it holds the most recently
     * built LogoView.
     */
    public static LogoView instance;

    public LogoView(Context context, String path, int minShowTime) {
        super(context);
        instance = this;
        minTick = minShowTime;

        setEGLContextClientVersion(1);
        setRenderer(this);
        // 仅在requestRender时绘制
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        active = true;
        try {
            // If loading fails, animate stays null and frames are only cleared, but tick still
            // advances, so close can still return.
            animate = new PipAnimateSet(path);
        } catch (Exception e) {}

        new Thread(this).start();
    }

    /**
     * 关闭本画面
     */
    public void close() {
		// Blocks the caller until tick reaches minTick; with minTick 200 that is 205 drawn frames,
		// since tick starts at -5.
		while (tick < minTick) {
			try { Thread.sleep(20); } catch (Exception e) {}
		}

		active = false;

        // 释放纹理资源
        Platform.invokeAndWait(new Runnable() {
            public void run() {
                GLTextureManager.clear();
            }
		});
	}

    public void run() {
        // The view renders only when dirty, so nothing draws unless this loop requests it, about
        // every 20 ms while shown.
        while (active) {
            if (isShown()) {
                requestRender();
            }
            try { Thread.sleep(20); } catch (Exception e) {}
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // ready is set after the sizes are stored, so NDKCanvas.run, which waits on this flag,
        // gets these sizes for gmaincreate.
        GLGraphics.screenWidth = getWidth();
        GLGraphics.screenHeight = getHeight();
        Platform.displayWidth = getWidth();
        Platform.displayHeight = getHeight();
        ready = true;

        gl.glViewport(0, 0, GLGraphics.screenWidth, GLGraphics.screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Orthographic projection with x from 0 to width and y from -height at the bottom to 0 at
        // the top.
        gl.glOrthof(0.0f, GLGraphics.screenWidth, -GLGraphics.screenHeight, 0.0f, 1024.0f, -1024.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
    }

    public void onDrawFrame(GL10 gl) {
        try {
            // 纹理的处理，必须放在帧循环的最前面
            GLTextureManager.update(gl);

            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // 输出图形的画布
            GLGraphics grf = new GLGraphics();

            // 循环帧的控制
            tick++;
            if (animate != null && tick >= 0) {
                int curTick = tick;

                // Holds the last frame once the animation ends: with a length of 30, tick 45 draws
                // frame 29.
                if (curTick >= animate.getAnimateLength(0)) {
                    curTick = animate.getAnimateLength(0) - 1;
                }
                animate.drawAnimateFrame(grf, 0, curTick, GLGraphics.screenWidth / 2, GLGraphics.screenHeight / 2);
            }

            grf.apply(gl);

            // 析构画布
            grf.destroy();

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        } catch (Throwable e) {
            // A failing frame is printed and skipped, so the next render request still draws.
            e.printStackTrace();
        }
    }

    public void onSurfaceChanged(GL10 gl, int aWidth, int aHeight) {
        // Only the GLGraphics size follows a resize; Platform.displayWidth and displayHeight keep
        // the values from onSurfaceCreated.
        GLGraphics.screenWidth = aWidth;
        GLGraphics.screenHeight = aHeight;

        gl.glViewport(0, 0, aWidth, aHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, aWidth, -aHeight, 0.0f, 1024.0f, -1024.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }
}
