package javax.microedition.midlet;

import android.app.Activity;
import android.view.Menu;

import com.tordetix.android.lcdui.Toolkit;

import java.util.Properties;

/**
 * A MIDlet hosted by an Android activity. The activity sets the DEFAULT_ statics before it
 * creates the MIDlet, so the MIDlet's constructor can read them, and drives the life cycle
 * through the do- methods.
 */
public abstract class MIDlet {
	public static Activity DEFAULT_ACTIVITY;
	public static Toolkit DEFAULT_TOOLKIT;
	public static Properties DEFAULT_APPLICATION_PROPERTIES;
	/**
	 * The MIDlet constructed last.
	 */
	public static MIDlet DEFAULT_MIDLET;

	protected Menu menu;

	protected MIDlet() {
		// This runs before the subclass constructor body, so DEFAULT_MIDLET already points at the
		// object while it is still being built. A second MIDlet replaces the first.
		DEFAULT_MIDLET = this;
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/**
	 * These are public so the hosting activity, in another package, can drive the protected
	 * life-cycle methods.
	 */
	public void doStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public void doPauseApp() {
		pauseApp();
	}

	public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	/**
	 * The activity's options menu, handed over once it exists.
	 */
	public void setMenu(Menu menu) {
		// menu is null until this is called, so subclasses must allow for that.
		this.menu = menu;
	}
}
