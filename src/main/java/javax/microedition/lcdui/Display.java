package javax.microedition.lcdui;

import com.tordetix.android.Platform;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

/**
 * The screen of one MIDlet. setCurrent records what is current and shows it at once when
 * Platform.autoShowDisplay is set or once show() has been called; before that the activity keeps
 * its own content (a splash, say). An Alert is shown as a dialog over the current screen.
 */
public class Display {
	private static final Map<MIDlet, Display> displays = new HashMap<MIDlet, Display>();

	private Displayable current;
	private boolean shown;

	private Display() {
	}

	public static synchronized Display getDisplay(MIDlet midlet) {
		Display display = displays.get(midlet);
		if (display == null) {
			display = new Display();
			displays.put(midlet, display);
		}
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	public void setCurrent(final Displayable next) {
		if (next instanceof Alert) {
			Platform.invoke(new Runnable() {
				public void run() {
					((Alert) next).show();
				}
			});
			return;
		}
		current = next;
		Platform.setCurrentDisplay(next);
		if (Platform.autoShowDisplay || shown) {
			show();
		}
	}

	/**
	 * Makes the current Displayable's view the activity's content view, on the UI thread; from
	 * now on every setCurrent shows at once.
	 */
	public void show() {
		shown = true;
		final Displayable showing = current;
		if (showing == null) {
			return;
		}
		Platform.invoke(new Runnable() {
			public void run() {
				Platform.mainActivity.setContentView(showing.getView());
			}
		});
	}
}
