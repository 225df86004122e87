/*
 * Runs a MIDlet inside an Android Activity by turning the activity's lifecycle callbacks into
 * pre/post hooks that create, start, pause and destroy the MIDlet. The constructor publishes this
 * object and the activity into static fields and into Platform, so Platform's resource lookup,
 * role position and thread-dispatch helpers route back here. postCreate must run before
 * postResume, because it creates the Handler and records the event thread that invoke and
 * invokeAndWait rely on. Platform.isActive is the shared state: lifecycle hooks, screen broadcasts
 * and call-state changes set it. Subclasses supply the MIDlet class name, resource class, key
 * handling and sound effects.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordetix.android.lcdui.Toolkit;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.android.opengl.GLTextureManager;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public abstract class MangoApplication implements Toolkit, ResourceResolver, RolePositionProvider {

    /**
     * Static fields: each new instance overwrites them, so the most recently constructed
     * application is the one every static user sees.
     */
    public static Activity context;
    public static MangoApplication instance;

    /**
     * Null until the first postResume creates it, and reset to null by preDestory so a later
     * resume builds a fresh MIDlet.
     */
    protected MIDlet midlet;
    protected BroadcastReceiver broadcastReceiver;
    private TeleListener teleListener;
    protected View defaultView;
    /**
     * Holds an options menu that arrived before the MIDlet existed; createMIDlet hands it over and
     * clears it.
     */
    protected Menu menu;

    /**
     * Captured in postCreate; setDefaultTypeface needs postCreate to have run first.
     */
    private static Font DEFAULT_FONT;

    public MangoApplication(Activity act) {
        MangoApplication.instance = this;
        MangoApplication.context = act;
        Platform.mainActivity = act;
        Platform.resResolver = this;
        Platform.rolePosProvider = this;
    }

    protected abstract String getMIDletClass();
    protected abstract boolean onKeyVolumeUp();
    protected abstract boolean onKeyVolumeDown();
    protected abstract boolean onKeyBackDown();
    protected abstract boolean onKeyMenuDown();
    protected abstract Class getResourceClass();
    public abstract void createSoundEffect(int id);
    public abstract int playSoundEffect(int id);
    public abstract boolean isServiceRunning(String className);
    public abstract void startAPNS();
    public abstract void stopAPNS();
    
    /**
     * Default name-based sound hooks do nothing and report 0; subclasses override them as needed.
     */
    public int playSoundEffect(String name) {
        return 0;
    }

    public void createSoundEffect(String name) {}

    public MIDlet getMIDlet() {
        return midlet;
    }

    public Handler getHandler() {
        return Platform.handler;
    }

    @Override
    public void invoke(Runnable runnable) {
        Platform.invoke(runnable);
    }

    @Override
    public void invokeAndWait(Runnable runnable) {
        Platform.invokeAndWait(runnable);
    }

    /**
     * Ringing pauses all sounds and marks the app inactive; off-hook only logs. Only idle marks it
     * active again. Example: ringing, answered, then hung up keeps isActive false until the idle
     * state arrives.
     */
    class TeleListener extends PhoneStateListener
    {
        private static final String TAG= "Telephony";

        @Override
        public void onCallStateChanged(int state,String incomingNumber){
            super.onCallStateChanged(state, incomingNumber);
            switch(state)
            {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e(TAG, "CALL_STATE_IDLE");
                Platform.isActive = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e(TAG, "CALL_STATE_OFFHOOK");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e(TAG, "CALL_STATE_RINGING");
                SoundPlayer.pauseAll();
                Platform.isActive = false;
                break;
            default:
                break;
            }
        }
    };

    /**
     * Called only by the screen broadcast receiver, not by call-state changes or lifecycle hooks.
     */
    protected void activeStateChanged(boolean active) { }

    public void preCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the SDK string is recorded before anything else in
        // creation.
        Platform.sdkVersion = android.os.Build.VERSION.SDK;
    }

    public void postCreate(Bundle savedInstanceState) {
        DEFAULT_FONT = Font.getDefaultFont();
        Platform.baseDir = context.getBaseContext().getFilesDir();
        if (Canvas.openglMode) {
            GLTextureManager.init(context);
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is kept in a field so postDestroy can unregister the same instance with
        // LISTEN_NONE.
        telephonyManager.listen(teleListener = new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);

        // new Handler() binds to the current thread's looper, and that thread is recorded as the
        // event thread, so Platform.invoke runs work inline on it and posts from any other thread.
        Platform.handler = new Handler();
        Platform.eventThread = Thread.currentThread();
        Platform.audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Platform.maxVolume = Platform.audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        context.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // Android accepts window features only before content is added, so this must come before
        // any setContentView.
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        View decorView = context.getWindow().getDecorView();
        int uiOptions = 0x1706;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // The flags are ORed into the current visibility, so flags already set on the decor view
        // are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);

        // Screen off marks the app inactive, pauses sounds and notifies activeStateChanged; screen
        // on and user present only mark it active and notify. Sounds resume later through wakeup,
        // not here.
        this.broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                    Platform.isActive = false;
                    SoundPlayer.pauseAll();
                    activeStateChanged(false);
                } else if(action.equals(Intent.ACTION_SCREEN_ON)) {
                    Platform.isActive = true;
                    activeStateChanged(true);
                } else if(action.equals(Intent.ACTION_USER_PRESENT)) {
                    Platform.isActive = true;
                    activeStateChanged(true);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Registered here and unregistered in postDestroy; the two must stay paired.
        context.registerReceiver(broadcastReceiver, filter);
    }

    public void wakeup() {
        Platform.isActive = true;
        SoundPlayer.canPlay = true;

        // Resumes only when allPaused is set; otherwise it just re-enables playback.
        if(SoundPlayer.allPaused) {
            SoundPlayer.resumeAll();
        }
    }

    public void preResume() {
    }

    /**
     * The first resume creates and starts the MIDlet, and a start failure there is only printed.
     * Later resumes restart the existing MIDlet and turn a failure into a RuntimeException.
     */
    public void postResume() {
        Platform.isActive = true;
        if(midlet == null) {
            midlet = createMIDlet();
            if(midlet != null) {
                try {
                    this.midlet.doStartApp();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                midlet.doStartApp();
            } catch(Exception e) {
                e.printStackTrace();
                throw new RuntimeException("couldn't start MIDlet");
            }
        }
    }

    /**
     * Reads the default display's size and rotation into Platform; it runs when the MIDlet is
     * created and on configuration changes while active.
     */
    public void initScreen() {
        Display disp = ((WindowManager) MangoApplication.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Platform.displayWidth  = disp.getWidth();
        Platform.displayHeight = disp.getHeight();
        Platform.orientation   = disp.getOrientation();
    }

    protected MIDlet createMIDlet() {
        String midletClsName;
        MIDlet midlet;
        initScreen();
        Properties props = new Properties();
        // A missing or unreadable /jad.properties is ignored: load fails inside the try and props
        // stays empty.
        try (InputStream in = getClass().getResourceAsStream("/jad.properties")) {
            props.load(in);
        }catch(Exception e) {
        }

        Properties stdProps  = System.getProperties();
        Enumeration<Object> e = props.keys();
        // Each jad entry is copied into System properties, replacing any existing value with the
        // same key.
        while(e.hasMoreElements()) {
            Object key = e.nextElement();
            stdProps.put(key, props.get(key));
        }
        // Set after the copy, so it overrides a jad entry of the same name, giving for example
        // "Android.<model>-<release>".
        stdProps.put("microedition.platform", "Android." + android.os.Build.MODEL + 
                "-" +  android.os.Build.VERSION.RELEASE);
        midletClsName = getMIDletClass();
        ClassLoader classLoader = context.getClassLoader();
        // These defaults are assigned before the class is loaded and instantiated, so they are in
        // place when the MIDlet is built.
        MIDlet.DEFAULT_ACTIVITY    = context;
        MIDlet.DEFAULT_TOOLKIT     = this;
        MIDlet.DEFAULT_APPLICATION_PROPERTIES = props;

        try {
            // The class is initialized through the activity's class loader and needs a public
            // no-argument constructor; any failure is rethrown with the class name.
            Class<?> cls = Class.forName(midletClsName, true, classLoader);
            midlet = (MIDlet)cls.newInstance();
        }catch(Exception e2) {
            throw new RuntimeException("unable to load class " + midletClsName, e2);
        }

        // Hands over a menu stored by preCreateOptionsMenu before the MIDlet existed.
        if(this.menu != null) {
            midlet.setMenu(this.menu);
            this.menu = null;
        }
        return midlet;
    }

    public void postConfigurationChanged(Configuration configuration) {
        // Screen metrics are re-read only while active; an inactive app keeps the old values.
        if(Platform.isActive) {
            initScreen();
        }
    }

    public void preDestory() {
        try {
            if(midlet != null) {
                // Passes true to destroy unconditionally, then drops the reference so a later
                // postResume creates a new MIDlet.
                midlet.doDestroyApp(true);
                midlet = null;
            }
        } catch(Exception e) {
            throw new RuntimeException("unable to destroy", e);
        }
    }

    public void postDestroy() {
        if (Canvas.openglMode) {
            try{
                // GL cleanup failures are printed and do not stop the receiver and listener being
                // unregistered below.
                GLTextureManager.clear();
                GLTextureManager.update(null);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        context.unregisterReceiver(broadcastReceiver);
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener,
                PhoneStateListener.LISTEN_NONE);
    }

    public void postRestart() {
        Platform.isActive = true;
    }

    public void postLowMemory() {
        // Finishes the activity only when it is inactive, so a foreground game is not closed.
        if(!Platform.isActive) {
            context.finish();
        }
    }

    public void postStart() {
    }

    /**
     * Pauses the MIDlet, then all sounds, then clears isActive; a pause failure is rethrown before
     * the sound and flag steps run.
     */
    public void postStop() {
        try {
            if(midlet != null) {
                midlet.doPauseApp();
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("unable to freeze app", e);
        }
        SoundPlayer.pauseAll();
        Platform.isActive = false;
    }

    /**
     * Same steps as postStop but clears isActive before pausing sounds; a pause failure skips
     * both.
     */
    public void prePause() {
        try {
            if(midlet != null) {
                midlet.doPauseApp();
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new RuntimeException("unable to freeze app", e);
        }
        Platform.isActive = false;
        SoundPlayer.pauseAll();
    }

    public void postPause() {
    }

    /**
     * A menu created before the MIDlet exists is stored, and createMIDlet passes it on.
     */
    public void preCreateOptionsMenu(Menu menu) {
        if(midlet != null) {
            midlet.setMenu(menu);
        } else {
            this.menu = menu;
        }
    }

    /**
     * Back, menu and both volume keys go to the subclass handlers; any other key returns false so
     * the activity falls back to default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onKeyBackDown();
        } 

        if (keyCode == KeyEvent.KEYCODE_MENU) { 
            return onKeyMenuDown();
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { 
            return onKeyVolumeDown();
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return onKeyVolumeUp();
        }

        return false;
    }

    public void postWindowFocusChanged(boolean hasFocus) {
        if(hasFocus) {
            // Regaining focus re-enables and, if needed, resumes sound through wakeup.
            wakeup();
        } else {
            // Prevent SoundPlayer keeps on looping when focus lost
            SoundPlayer.canPlay = false;
        }
    }

    /**
     * Walks a dotted name through nested classes of the resource class. Example: "drawable.icon"
     * splits into ["drawable","icon"], finds the declared class whose name ends in "$drawable",
     * then reads its static int field icon. A missing segment or field throws; "." splits to an
     * empty array, skips the loop and reaches the final throw.
     */
    public int getResourceId(String name) { 
        String[] ns = name.split("\\.");
        Class<?> cls = getResourceClass();

        for(int i = 0; i < ns.length; i++) {
            String n = ns[i];
            Class<?> inner = null;
            if(i < ns.length - 1) {
                Class[] ary = cls.getDeclaredClasses();
                for(int j = 0; j < ary.length; j++) {
                    Class<?> c = ary[j];
                    if(c.getName().endsWith("$" + n)) {
                        inner = c;
                        break;
                    }
                }
                if(inner == null) {
                    throw new RuntimeException("no class " + name + "(" + n + ") in " + cls.getName());
                }
                cls = inner;
            } else {
                try {
                    return cls.getField(n).getInt(null);
                } catch(Exception e) {
                    throw new RuntimeException("no field " + n + " in " + cls.getName());
                }
            }
        }
        throw new RuntimeException("no resource " + name);
    }

    /**
     * Both sizes come from defaultView, which must be set before they are called.
     */
    public int getScreenHeight() {
        return defaultView.getHeight();
    }

    public int getScreenWidth() {
        return defaultView.getWidth();
    }

    public View getDefaultView() {
        return defaultView;
    }

    /**
     * Passing a null parent means the root element's layout parameters are not applied to the
     * returned view.
     */
    public View inflate(int resId) {
        return context.getLayoutInflater().inflate(resId, null, false);
    }

    public void setDefaultTypeface(TextView textView) {
        // Uses the font captured in postCreate; Font.SIZE_LARGE is passed to setTextSize as a
        // scaled-pixel size.
        textView.setTypeface(DEFAULT_FONT.getTypefacePaint().getTypeface());
        textView.setTextSize(Font.SIZE_LARGE);
    }

    /**
     * Dispatches a back key-down on the event thread and blocks the caller until it has run; no
     * key-up event is sent.
     */
    public void sendBackKeyDown() {
        invokeAndWait(new Runnable() {
            public void run() {
                context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); 
            }
        });
    }
}
