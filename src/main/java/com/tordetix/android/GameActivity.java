/*
 * Bridges an Android activity and a MIDlet-style game: the activity's lifecycle callbacks drive
 * the MIDlet's start, pause and destroy calls, and screen, call-state and focus events pause or
 * resume all sound through SoundPlayer. onCreate must run first, because it records the main
 * thread as the event thread and creates the Handler that invoke and invokeAndWait post to. The
 * first onResume then loads jad.properties and, on a worker thread, instantiates and starts the
 * class named by MIDlet-Class. Most state is mirrored into static fields of both this class and
 * Platform, so it can be read without an activity reference. Subclasses supply key handling,
 * resource lookup, sound effects and the role position.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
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

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public abstract class GameActivity extends Activity
		implements Toolkit, ResourceResolver, RolePositionProvider {
	// track activity state
	// application's current status
	public static boolean isActive = false;
	// application's current window focus state
	public static boolean isVisible = false;
	/**
	 * Set by initScreen from the default display, together with the width and rotation below, and
	 * zero until initScreen first runs.
	 */
	public static int displayHeight;
	public static int displayWidth;
	public static int orientation;
	// the current display being displayed, mainly for widget use
	public Displayable curDisplay;
	// default activity single instance
	public static GameActivity DEFAULT_ACTIVITY;
	/**
	 * Not assigned in this class; getScreenWidth, getScreenHeight and getDefaultView read it, so a
	 * subclass has to set it before those are called.
	 */
	protected View defaultView;
	// hold a reference to the MIDlet instance.  set in the onResume method
	protected volatile MIDlet midlet;
	// the thread that creates and starts the MIDlet on the first resume
	private Thread midletCreator;
	// screen on/off receiver, registered while the activity is resumed
	private BroadcastReceiver screenReceiver;
	//最大音量
	public static int maxVolume;
	private static String sdkVersion;
	public static File baseDir;
	// property files
	private static final String JAD_PROPERTIES = "jad.properties";
	private static final String SYSTEM_OUT = "System.out";
	private static final String SYSTEM_ERR = "System.err";
	// JAD/Manifest property key for name of the selected Java MIDlet class
	private static final String MIDLET_PROPERTY = "MIDlet-Class";
	private static String SCREEN_CHANGED = "screenChanged";
	// the handler for invoking methods on the *main* thread
	private Handler handler;
	// the thread that handles events
	private Thread eventThread;
	// lock for invokeAndWait
	private Object lock = new Object();
	// WakeLock released on pause
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Taken in onCreate; setDefaultTypeface reads its typeface, so that method depends on onCreate
	 * having run.
	 */
	private static Font DEFAULT_FONT;
	// 来电标志
	private boolean callRang;
	//音量
	public static AudioManager audioMgr;
	// set when the back key triggered a command of a Form
	public boolean formBackAction = false;

	public boolean pauseUIEvent = false;
    /**
     * Holds the options menu when onCreateOptionsMenu runs before the MIDlet exists; createMIDlet
     * hands it to the MIDlet and clears it.
     */
    protected Menu menu;

	public MIDlet getMIDlet() {
		return this.midlet;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void invoke(Runnable runnable) {
		// On the main thread the runnable runs at once and in order; from any other thread it is
		// queued on the main looper and this returns before it runs.
		if (Thread.currentThread() == this.eventThread) {
			runnable.run();
		} else {
			this.handler.post(runnable);
		}
	}

	@Override
	public void invokeAndWait(Runnable runnable) {
		// Running inline on the event thread avoids posting and then waiting, which would block
		// the only thread that could run the posted task.
		if (Thread.currentThread() == this.eventThread) {
			runnable.run();
		} else {
			// The wrapper takes the same lock, so it cannot run until the caller below has entered
			// wait and released the monitor; its notify then wakes that caller.
			Runnable invokeRun = new Runnable() {
				@Override
				public void run() {
					synchronized (lock) {
						runnable.run();
						lock.notify();
					}
				}
			};
			synchronized (this.lock) {
				this.handler.post(invokeRun);
				// An interrupt ends the wait early and is swallowed, so the caller can return
				// before the runnable has finished.
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Registers this instance as the default activity and as Platform's resource resolver and role
	 * position provider; a second instance replaces the first in all of these.
	 */
	public GameActivity() {
		DEFAULT_ACTIVITY = this;
		Platform.mainActivity = this;
		Platform.resResolver = this;
		Platform.rolePosProvider = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sdkVersion = getAndroidSDKVersion();
		Platform.sdkVersion = sdkVersion;
		super.onCreate(savedInstanceState);

		DEFAULT_FONT = Font.getDefaultFont();

		baseDir = getBaseContext().getFilesDir();
		Platform.baseDir = baseDir;
		if (Canvas.openglMode) {
			GLTextureManager.init(this);
		}
		// 添加电话监听器
		TeleListener listener = new TeleListener();
		TelephonyManager teleMgr = (TelephonyManager)
				GameActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener stays registered for the life of the process; its callbacks pause and
		// resume sound around phone calls.
		teleMgr.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		this.handler = new Handler();
		Platform.handler = this.handler;
		// onCreate runs on the main thread, so the Handler and eventThread share that thread,
		// which is what lets invoke and invokeAndWait decide to run inline.
		this.eventThread = Thread.currentThread();
		Platform.eventThread = this.eventThread;
		Platform.invokeLock = this.lock;
		// init. audio manager
		audioMgr = (AudioManager) GameActivity.this.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Platform.audioMgr = audioMgr;
		Platform.maxVolume = maxVolume;
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 隐藏手机上title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		Platform.isActive = true;
		Log.d("onResume()", "onResume(), ----------------------------------------------");

		// Registers a receiver that handles screen on/off and user present events.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// The receiver is unregistered again in onPause.
		registerReceiver(screenReceiver = new BroadcastReceiver() {
			// 屏幕开关及解锁
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Turning the screen off pauses all sound and marks the game inactive before the
				// subclass is told.
				if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					isActive = false;
					Platform.isActive = isActive;
					SoundPlayer.screenChangeOff = true;
					SoundPlayer.pauseAll();
					Log.d("", "action.equals(Intent.ACTION_SCREEN_OFF)");
					activeStateChanged(isActive);
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					isActive = true;
					Platform.isActive = isActive;
					// Turning the screen on resumes sound only while the window has focus;
					// otherwise sound stays paused until onWindowFocusChanged reports focus.
					if (isVisible) {
						SoundPlayer.screenChangeOff = false;
						SoundPlayer.resumeAll();
					}
					Log.d("", "action.equals(Intent.ACTION_SCREEN_ON)");
					activeStateChanged(isActive);
				} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
					// Unlocking only marks the game active and tells the subclass; sound is left
					// as it is.
					isActive = true;
					Platform.isActive = isActive;
					Log.d("", "action.equals(Intent.ACTION_USER_PRESENT)");
					activeStateChanged(isActive);
				}
			}
		}, filter);

		// The first resume builds and starts the MIDlet off the main thread, and midlet stays null
		// until that thread assigns it. A resume while that thread runs leaves the start to it.
		// Later resumes restart the existing MIDlet on this thread.
		if (midletCreator != null && midletCreator.isAlive()) {
			Log.d("onResume()", "the MIDlet is still being created");
		} else if (midlet == null) {
			/*
			 * Create MIDlet in a separate thread.
			 */
			midletCreator = new Thread() {
				@Override
				public void run() {
					// midlet is volatile and is assigned before doStartApp, so main-thread
					// callbacks such as onPause can see the instance while it is still starting.
					MIDlet m = createMIDlet();
					midlet = m;
					if (m != null) {
						try {
							m.doStartApp();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};
			midletCreator.start();
		} else {
			try {
				midlet.doStartApp();
			} catch (Exception ex) {
				ex.printStackTrace();
				// Unlike the first start, a failed restart is rethrown on the main thread.
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
	}

	/**
	 * Reads size and rotation from the default display, so the values follow the current
	 * orientation; it runs before the MIDlet is built and again on a configuration change while
	 * active.
	 */
	public void initScreen() {
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		orientation = display.getOrientation();
		Platform.displayWidth = display.getWidth();
		Platform.displayHeight = display.getHeight();
		Platform.orientation = orientation;
	}

	protected MIDlet createMIDlet() {
		initScreen();
		// read properties from jad.properties
		Properties mainJar = new Properties();
		// The file is looked up at the class path root; a missing file gives a null stream, load
		// then fails, and the failure is rethrown with the file name.
		try (InputStream in = this.getClass().getResourceAsStream("/" + JAD_PROPERTIES)) {
			mainJar.load(in);
		} catch (Exception ex) {
			throw new RuntimeException("error loading " + JAD_PROPERTIES, ex);
		}

		Properties p = System.getProperties();
		// Every JAD entry is copied into the system properties, replacing any entry with the same
		// key, so the values can be read through System.getProperty.
		for (Enumeration<?> enums = mainJar.keys(); enums.hasMoreElements(); ) {
			Object key = enums.nextElement();
			Object value = mainJar.get(key);
			p.put(key, value);
		}

		// Builds a value of the form Android.<model>-<release> from the device model and OS
		// release in Build.
		String platform = "Android." + Build.MODEL + "-" + Build.VERSION.RELEASE;
		p.put("microedition.platform", platform);
		System.out.println("microedition.platform=" + p.getProperty("microedition.platform"));

		String midletClassName = mainJar.getProperty(MIDLET_PROPERTY);
		ClassLoader cl = this.getClassLoader();
		// Set before the class is loaded, so these statics are already in place when its static
		// initializer and constructor run.
		MIDlet.DEFAULT_ACTIVITY = this;
		MIDlet.DEFAULT_TOOLKIT = this;
		MIDlet.DEFAULT_APPLICATION_PROPERTIES = mainJar;
		MIDlet ret = null;
		try {
			// With initialize set to true, the class's static initializer runs here on the creator
			// thread; a missing MIDlet-Class key gives a null name, which also fails here and is
			// rethrown.
			Class<?> c = Class.forName(midletClassName, true, cl);
			ret = (MIDlet) c.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("unable to load class " + midletClassName, ex);
		}
		// A menu created before the MIDlet existed is handed over once and then cleared.
		if (this.menu != null) {
			ret.setMenu(this.menu);
			this.menu = null;
		}
		Log.v("", "midletClassName=" + midletClassName);
		return ret;
	}

	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("-----GameActivity.onConfigurationChanged()-----------");
		Log.d("", "onConfigurationChanged");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("", "********this is a portrait");
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("", "this is a landscape *************");
		}
		// Screen values are refreshed only while active; otherwise the stored values stay as they
		// were.
		if (isActive) {
			initScreen();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The MIDlet is destroyed before the activity; System.exit below ends the whole
			// process afterwards, so no static state carries over into a later launch.
			if (this.midlet != null) {
				this.midlet.doDestroyApp(true);
				this.midlet = null;
			}
		} catch (Exception ex) {
			throw new RuntimeException("unable to destroy", ex);
		}
		super.onDestroy();
		if (Canvas.openglMode) {
			try {
				GLTextureManager.clear();
				GLTextureManager.update(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("onDestroy()", "onDestroy(), screenChanged=");
		System.exit(0);
	}

	@Override
	protected void onRestart() {
		// Returning from the stopped state resumes sound at once, without the focus check used on
		// screen-on.
		super.onRestart();
		Log.d("onRestart()", "onRestart(), screenChanged=");
		isActive = true;
		Platform.isActive = true;
		SoundPlayer.screenChangeOff = false;
		SoundPlayer.resumeAll();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(GameActivity.class.getSimpleName(), "onStart(), screenChanged=");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(GameActivity.class.getSimpleName(), "onStop(), screenChanged=");
		// doPauseApp also runs in onPause, so leaving for the background pauses the MIDlet in both
		// callbacks.
		try {
			if (this.midlet != null) {
				this.midlet.doPauseApp();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("unable to freeze app", ex);
		}

		// Sound is paused here and not in onPause, so it keeps playing while the activity is
		// paused but not yet stopped.
		SoundPlayer.screenChangeOff = true;
		SoundPlayer.pauseAll();
		isActive = false;
		Platform.isActive = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(GameActivity.class.getSimpleName(),
				"onSaveInstanceState(), screenChanged=");
	}

	@Override
	protected void onPause() {
		Log.d(GameActivity.class.getSimpleName(),
				"onPause(), screenChanged");
		try {
			if (this.midlet != null) {
				this.midlet.doPauseApp();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("unable to freeze app", ex);
		}

		// Release is skipped while no wake lock has been assigned.
		if (wakeLock != null) {
			wakeLock.release();
		}
		// Balances the registration in onResume: each resume creates a new receiver and each pause
		// removes the current one.
		unregisterReceiver(screenReceiver);
		isActive = false;
		Platform.isActive = false;
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Before the MIDlet exists, the menu is kept in the menu field for createMIDlet to pick
		// up.
		if (this.midlet != null) {
			this.midlet.setMenu(menu);
		} else {
			this.menu = menu;
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 在事件线程上模拟按下返回键
	 */
	@Override
	public void sendBackKeyDown() {
		// Dispatches only a down event, through invokeAndWait, so onKeyDown runs on the main
		// thread while the caller waits.
		invokeAndWait(new Runnable() {
			@Override
			public void run() {
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a Form on screen, Back fires the first command whose label begins or ends with
			// 返回 and is always consumed, even when no such command exists; on other displays
			// onKeyBackDown decides.
			if (curDisplay instanceof Form) {
				Form form = (Form) curDisplay;
				Vector<Command> commands = form.getCommands();
				int count = commands.size();
				for (int i = 0; i < count; i++) {
					String label = commands.elementAt(i).getLabel();
					if (label.startsWith("返回") || label.endsWith("返回")) {
						form.getCommandListener().commandAction(commands.elementAt(i), form);
						formBackAction = true;
						break;
					}
				}
				return true;
			} else {
				return onKeyBackDown();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu and volume keys notify the subclass, but the result is ignored and the
			// event still goes on to the default handling below.
			onKeyMenuDown();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			onKeyVolumeDown();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			onKeyVolumeUp();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected abstract boolean onKeyVolumeUp();

	protected abstract boolean onKeyVolumeDown();

	protected abstract boolean onKeyMenuDown();

	protected abstract boolean onKeyBackDown();

	/**
	 * Gaining focus resumes all sound whatever isActive holds; losing focus only clears isVisible,
	 * which gates resuming in the screen-on and call-idle paths.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isVisible = hasFocus;

		if (isVisible) {
			SoundPlayer.screenChangeOff = false;
			SoundPlayer.resumeAll();
		}

	}

	/**
	 * callRang is set only by a ringing call, so sound resumes on idle only after a call has rung
	 * here, not on the idle state reported when listening starts, and only while the game has the
	 * window focus; in the background the game stays as onPause and onStop left it.
	 */
	class TeleListener extends PhoneStateListener {
		private static final String TAG = "Telephony";

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.e(TAG, "CALL_STATE_OFFHOOK");
					break;
				// Ringing pauses sound and marks the game inactive; off-hook only logs, so an
				// answered call keeps that state until the call state returns to idle.
				case TelephonyManager.CALL_STATE_RINGING:
					Log.e(TAG, "CALL_STATE_RINGING");
					callRang = true;
					SoundPlayer.phoneCalling = true;
					SoundPlayer.pauseAll();
					isActive = false;
					Platform.isActive = isActive;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					Log.e(TAG, "CALL_STATE_IDLE");
					SoundPlayer.phoneCalling = false;
					if (callRang && isVisible) {
						isActive = true;
						Platform.isActive = isActive;
						SoundPlayer.resumeAll();
					}
					callRang = false;
					break;
			}
		}
	}

	@Override
	public int getResourceId(String name) {
		// Walks a dotted name through the nested classes of the layout class. For "drawable.icon"
		// it finds the member class whose name ends in $drawable and then reads its public static
		// int field icon. Every part but the last must name a nested class, and the last must name
		// a public field.
		String[] names = name.split("\\.");
		int depth = names.length;
		Class<?> c = this.getLayoutClass();
		for (int i = 0; i < depth; i++) {
			String fieldName = names[i];
			if (i < depth - 1) {
				Class<?>[] classes = c.getDeclaredClasses();
				boolean found = false;
				for (int j = 0; j < classes.length; j++) {
					Class<?> cc = classes[j];
					if (cc.getName().endsWith("$" + fieldName)) {
						c = cc;
						found = true;
						break;
					}
				}
				if (!found) {
					throw new RuntimeException("no class " + name + "(" + fieldName + ") in " + c.getName());
				}
			} else {
				try {
					Field f = c.getField(fieldName);
					return f.getInt(null);
				} catch (Exception ex) {
					throw new RuntimeException("no field " + fieldName + " in " + c.getName());
				}
			}
		}
		// Reached only when split yields no parts, as for a name made only of dots, since for any
		// other name the loop returns or throws.
		throw new RuntimeException("no resource " + name);
	}

	protected abstract Class<?> getLayoutClass();

	@Override
	public int getScreenHeight() {
		// Uses the laid-out size of the default view, which is zero before layout.
		return this.defaultView.getHeight();
	}

	@Override
	public int getScreenWidth() {
		return this.defaultView.getWidth();
	}

	public View getDefaultView() {
		return this.defaultView;
	}

	@Override
	public View inflate(int id) {
		return this.getLayoutInflater().inflate(id, null, false);
	}

	@Override
	public void setDefaultTypeface(TextView textView) {
		// The Font.SIZE_LARGE constant is used directly as the text size, which TextView takes in
		// scaled pixels.
		textView.setTypeface(DEFAULT_FONT.getTypefacePaint().getTypeface());
		textView.setTextSize(Font.SIZE_LARGE);
	}

	/**
	 * onKeyDown checks this field to decide whether Back goes to a Form's commands.
	 */
	public void setCurrentDisplay(Displayable curDisplay) {
		this.curDisplay = curDisplay;
	}

	@Override
	public abstract byte[] findResource(String resName);

	/**
	 * The name-based form does nothing and returns 0; subclasses implement the id-based form.
	 */
	public int playSoundEffect(String resName) {
		return 0;
	}

	public abstract int playSoundEffect(int resId);

	public void createSoundEffect(String resName) {
	}

	public abstract void createSoundEffect(int resId);

	/**
	 * 内存不足且程序不在活动状态时，结束程序运行
	 *
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (!isActive) {
			finish();
		}
	}

	/**
	 * Only finishes the activity; onDestroy then ends the process.
	 */
	public void restart() {
		finish();
	}

	private String getAndroidSDKVersion() {
		String version = null;
		try {
			version = android.os.Build.VERSION.SDK;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getSDKVersion() {
		return sdkVersion;
	}

	public static String getPhoneNumber() {
		// Depends on DEFAULT_ACTIVITY having been constructed; the result is whatever number the
		// telephony service reports for the line.
		TelephonyManager teleMgr = (TelephonyManager) DEFAULT_ACTIVITY.getSystemService(TELEPHONY_SERVICE);
		return teleMgr.getLine1Number();
	}

	public static String getAPN() {
		ConnectivityManager cManager = (ConnectivityManager) DEFAULT_ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the extra info of the mobile network, or an empty string when there is no mobile
		// network info or it has no extra info.
		NetworkInfo info = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (null == info) {
			return "";
		} else {
			String apn = info.getExtraInfo();
			if (null == apn) {
				return "";
			} else {
				return apn;
			}
		}
	}

	public void pay(final String code) {

	}

	public void keyBackDown() {

	}

	public void setUserInfo(final String userInfo, int info) {
	}

	public abstract void startAPNS();

	public abstract void stopAPNS();

	public abstract boolean isServiceRunning(String className);

	/**
	 * Called from the screen receiver, after isActive has been updated, with the new value.
	 */
	protected abstract void activeStateChanged(boolean state);

	@Override
	public abstract int getRoleX();

	@Override
	public abstract int getRoleY();
}
