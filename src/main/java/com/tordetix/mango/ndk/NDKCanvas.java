/*
 * Connects Android touch input and the GL frame loop to the native game in NDKMain. Touch handlers
 * on the UI thread append Object[] records to pendingEvents. onDrawFrame drains them in one batch,
 * forwards each to the native touch entry points, runs one gmainloop step and pads the frame to
 * MILLIS_PRE_UPDATE. run, the main thread started by NDKMIDlet, needs LogoView.instance to exist.
 * It waits for that view to be ready and then creates the native game. It then closes the logo and
 * keeps requesting repaints while the app runs.
 */
package com.tordetix.mango.ndk;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class NDKCanvas extends GameCanvas implements Runnable {
    // 更新时间间隔，为0.04秒
    public static long MILLIS_PRE_UPDATE = 40;

    /**
     * Records are {0, action, int x, int y} for one pointer or {1, action, int[] ids, float[] x,
     * float[] y} for several. The action codes are 0 press, 1 release, 2 drag and 3 cancel, plus 5
     * and 6 from pointerPressed1 and pointerReleased1.
     */
    protected Vector<Object[]> pendingEvents = new Vector<Object[]>();

    public NDKCanvas() {
        super(false);
        setFullScreenMode(true);
    }

    /**
     * Unlike the public constructor, this one leaves full-screen mode unset.
     */
    protected NDKCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }

    protected void keyPressed(int keyCode) {}

    protected void keyReleased(int keyCode) {}

    protected void pointerDragged(int x, int y) {
        pendingEvents.add(new Object[] {0, 2, x, y});
    }

    protected void pointerDragged1(int x, int y) {}

    protected void pointerPressed(int x, int y) {
    	MangoApplication.instance.wakeup();
        pendingEvents.add(new Object[] {0, 0, x, y});
    }

    protected void pointerPressed1(int x, int y) {
        pendingEvents.add(new Object[] {0, 5, x, y});
    }

    protected void pointerReleased(int x, int y) {
        pendingEvents.add(new Object[] {0, 1, x, y});
    }

    protected void pointerReleased1(int x, int y) {
        pendingEvents.add(new Object[] {0, 6, x, y});
    }

	protected void pointerDragged(int[] ids, float[] x, float[] y) {
        pendingEvents.add(new Object[] {1, 2, ids, x, y});
    }

	protected void pointerPressed(int[] ids, float[] x, float[] y) {
        pendingEvents.add(new Object[] {1, 0, ids, x, y});
    }

	protected void pointerReleased(int[] ids, float[] x, float[] y) {
        pendingEvents.add(new Object[] {1, 1, ids, x, y});
    }

    protected void handleActionCancel(int[] ids, float[] x, float[] y) {
        pendingEvents.add(new Object[] {1, 3, ids, x, y});
    }

	private boolean mousePressed = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // While UI events are paused, the touch is consumed and dropped, not queued.
        if (GlobalVar.pauseUIEvent) {
            return true;
        }

        int touchCount = event.getPointerCount();
        int[] ids = new int[touchCount];
        float[] x = new float[touchCount];
        float[] y = new float[touchCount];

        // Pulls the pointer index out of the action. For 0x0105, a second finger going down,
        // masking gives 0x0100 and the shift gives index 1, which selects that pointer from the
        // arrays below.
        int action = event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK;
        if (action > 0) {
            action = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        }

        for (int i = 0; i < touchCount; i++) {
            ids[i] = event.getPointerId(i);
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }
        // Only a move sends every pointer; presses, releases and cancel send just the pointer at
        // the action index, wrapped in one-element arrays.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerPressed(new int[] {ids[action]}, new float[] {x[action]}, new float[] {y[action]});
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerPressed(new int[] {ids[action]}, new float[] {x[action]}, new float[] {y[action]});
                break;
            case MotionEvent.ACTION_MOVE:
                pointerDragged(ids, x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerReleased(new int[] {ids[action]}, new float[] {x[action]}, new float[] {y[action]});
                break;
            case MotionEvent.ACTION_UP:
                pointerReleased(new int[] {ids[action]}, new float[] {x[action]}, new float[] {y[action]});
                break;
            case MotionEvent.ACTION_CANCEL:
                handleActionCancel(new int[] {ids[action]}, new float[] {x[action]}, new float[] {y[action]});
                break;
            default:
                break;
        }

		return true;
	}

	/**
	 * Tied to Platform.isActive instead of view visibility; run uses it to choose between
	 * repainting and sleeping 40 ms.
	 */
	public boolean isShown() {
		return Platform.isActive;
	}

    public void run() {
        // 等待LOGO画面就绪
        while (!LogoView.instance.ready) {
            try {
                Thread.sleep(20);
            } catch (Exception e) {}
        }

        NDKMain.gmaincreate(Platform.displayWidth, Platform.displayHeight);
        // Set only after gmaincreate returns; until then onDrawFrame discards the touches it
        // drains and skips gmainloop.
        NDKMain.ready = true;

        // 关闭LOGO动画显示
        LogoView.instance.close();
        // 新画面启动
        NDKMIDlet.display.show();

        // 画面可见时持续引发repaint
        while (NDKMIDlet.running) {
            // serviceRepaints waits for the pending repaint to be handled, which paces this branch
            // without a sleep.
            if (isShown()) {
                repaint();
                serviceRepaints();
            } else {
                try { Thread.sleep(40); } catch (Exception e) {}
            }
        }
    }

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NDKMain.gmaininitgl();
	}

    /**
     * 更新游戏主循环
     */
    public void onDrawFrame(GL10 gl) {
        // 记录开始时间
        long startTime = System.currentTimeMillis();

        // glPaintOver is set only after the pacing wait, just before waiters are notified.
        glPaintBegin = true;

        Object[][] events = null;
        int visualEventCount = 0;

        // Vector methods lock the vector itself, so a touch added during this copy-and-clear lands
        // in this batch or the next, never lost or seen twice.
        synchronized (pendingEvents) {
            visualEventCount = pendingEvents.size();
            events = new Object[visualEventCount][];
            pendingEvents.toArray(events);
            pendingEvents.clear();
        }

        for (int i = 0; i < visualEventCount; i++) {
            int type = (Integer)events[i][0];
            int value=(Integer)events[i][1];
            if (NDKMain.ready) {
                switch (value) {
                    case 0:
                        if (type == 0) {
                            NDKMain.WndTouchEventProc((Integer)events[i][2], (Integer)events[i][3], value);
                        } else if(type == 1) {
                            NDKMain.MultiWndTouchEventProc((int[])events[i][2], (float[])events[i][3], (float[])events[i][4], value);
                        }
                        break;
                    case 1:
                        if(type == 0) {
                            NDKMain.WndTouchEventProc((Integer)events[i][2], (Integer)events[i][3], value);
                        } else if(type == 1) {
                            NDKMain.MultiWndTouchEventProc((int[])events[i][2], (float[])events[i][3], (float[])events[i][4], value);
                        }
                        break;
                    case 2:
                        if(type == 0) {
                            NDKMain.WndTouchEventProc((Integer)events[i][2], (Integer)events[i][3], value);
                        } else if(type == 1) {
                            NDKMain.MultiWndTouchEventProc((int[])events[i][2], (float[])events[i][3], (float[])events[i][4], value);
                        }
                        break;
                    // Cancel is only queued as a multi-pointer record, so only that form is
                    // forwarded.
                    case 3:
                        if(type == 1) {
                            NDKMain.MultiWndTouchEventProc((int[])events[i][2], (float[])events[i][3], (float[])events[i][4], value);
                        }
                        break;
                    // Codes 5 and 6 only come from pointerPressed1 and pointerReleased1, which
                    // queue single-pointer records.
                    case 5:
                        NDKMain.WndTouchEventProc((Integer) events[i][2], (Integer) events[i][3], value);
                        break;
                    case 6:
                        NDKMain.WndTouchEventProc((Integer)events[i][2], (Integer)events[i][3], value);
                        break;
                }
            }
        }
        if (NDKMain.ready) {
            NDKMain.gmainloop();
        }

        // 消耗的时间
        long costTime = System.currentTimeMillis() - startTime;
        // A negative elapsed time means the clock went backwards; restarting the measurement gives
        // a full 40 ms wait.
        if (costTime < 0) {
            startTime = System.currentTimeMillis();
            costTime = 0;
        }

        // 间隔时间
        long waitTime = 0;
        if (costTime < MILLIS_PRE_UPDATE) {
            waitTime = MILLIS_PRE_UPDATE - costTime;
        }

        // Sleeps again until 40 ms have passed since startTime, in case a sleep ends early. When
        // gmainloop takes 15 ms the wait is 25 ms, and a 50 ms frame gets no wait.
        while (waitTime > 0) {
            // 把剩余时间让给其他线程
            try { Thread.sleep(waitTime); } catch (Exception e) {}

            costTime = System.currentTimeMillis() - startTime;
            waitTime = MILLIS_PRE_UPDATE - costTime;
        }

        glPaintOver = true;

        // 通知等待本帧绘制完成的线程
        try {
            // notify wakes one thread waiting on this canvas for the frame to finish.
            synchronized(this) {
                notify();
            }
        } catch (Exception e) {}
    }

    public void paint(Graphics g) {
    }

    /**
     * Reads the default display's metrics from Platform.mainActivity on every call; nothing is
     * cached.
     */
    public static int getSystemDPI() {
        DisplayMetrics metric = new DisplayMetrics();
        Platform.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.densityDpi;
    }

    public static float getScaledDensity() {
        DisplayMetrics metric = new DisplayMetrics();
        Platform.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.scaledDensity;
    }
}
