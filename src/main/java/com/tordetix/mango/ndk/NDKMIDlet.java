package com.tordetix.mango.ndk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Entry point that holds the canvas, display and main thread in statics. startApp first resumes an
 * existing canvas, then starts the game once, guarded by running. destroyApp clears running, which
 * ends the repaint loop in NDKCanvas.run.
 */
public class NDKMIDlet extends MIDlet {
    public static NDKCanvas canvas;
    public static Display display;

    public static Thread mainThread;
    public static boolean running = false;

    public static NDKMIDlet inst;

    /**
     * 游戏程序的入口
     */
    public NDKMIDlet()
    {
        inst = this;
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;
    }

    protected void pauseApp() {
        if (canvas != null)
            canvas.onPause();
    }

    protected void startApp() throws MIDletStateChangeException {
        // 游戏停止后恢复
        if (canvas != null) {
            canvas.onResume();
        }

        // 游戏已在运行
        if (running) {
            return;
        }

        // 正式启动游戏
        running = true;
        canvas = new NDKCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

        // 游戏循环
        mainThread = new Thread(canvas);
        mainThread.start();
    }
}
