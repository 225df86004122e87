package javax.microedition.lcdui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordetix.android.Platform;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

/**
 * The screen of one MIDlet. setCurrent records what is current and shows it at once when
 * Platform.autoShowDisplay is set or once show() has been called; before that the activity keeps
 * its own content (a splash, say). An Alert is shown as a dialog over the current screen. The text
 * input puts one EditText over the screen until the keyboard's done action or stopInput() ends it
 * and hands its text on.
 */
public class Display {
	public interface TextInputListener {
		public void onTextInputEnd(String text);
	}

	/* bits of getInput2's edit type */
	private static final int EDIT_PASSWORD = 2;
	private static final int EDIT_MULTI_LINE = 4;

	/**
	 * One Display per MIDlet, made on first request; the map keeps every MIDlet it has seen.
	 */
	private static final Map<MIDlet, Display> displays = new HashMap<MIDlet, Display>();

	private Displayable current;
	private boolean shown;
	private EditText input;
	private TextInputListener inputListener;

	private Display() {
	}

	/**
	 * synchronized, so two threads asking for the same MIDlet get the same Display.
	 */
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
		// An alert never becomes current: getCurrent keeps the screen under it.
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
		// Until show() has run once, setCurrent only records the screen.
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
		// Read now, so the UI thread shows what was current at this call even if setCurrent
		// changes it first.
		final Displayable showing = current;
		if (showing == null) {
			// With nothing current, shown is still set, so the next setCurrent shows at once.
			return;
		}
		Platform.invoke(new Runnable() {
			public void run() {
				Platform.mainActivity.setContentView(showing.getView());
			}
		});
	}

	/**
	 * An input the width of the screen, typed as TextField's constraints say.
	 */
	public void getInput(int constraints, String text, TextInputListener listener) {
		// Colours and size of 0 keep the default look; at 0, 0 it sits at the top left.
		openInput(TextField.inputType(constraints), text, listener, 0, 0, 0,
				0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * An input at x, y of w by h pixels, in the colours (ARGB) and text size (pixels, 0 for the
	 * default) given; bit 2 of editType makes it a password, bit 4 multi-line.
	 */
	public void getInput2(int editType, String text, TextInputListener listener, int color, int bkcolor, int size,
			int x, int y, int w, int h) {
		int type = InputType.TYPE_CLASS_TEXT;
		if ((editType & EDIT_PASSWORD) != 0) {
			type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if ((editType & EDIT_MULTI_LINE) != 0) {
			type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		openInput(type, text, listener, color, bkcolor, size, x, y, w, h);
	}

	private void openInput(final int type, final String text, final TextInputListener listener, final int color,
			final int bkcolor, final int size, final int x, final int y, final int w, final int h) {
		Platform.invoke(new Runnable() {
			public void run() {
				// One input at a time: an open one ends first and its listener gets its text.
				if (input != null) {
					endInput();
				}
				EditText edit = new EditText(Platform.mainActivity);
				edit.setInputType(type);
				edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// Both colours 0 keep the EditText's own look; otherwise both are set, and an ARGB
				// value of 0 is transparent.
				if (color != 0 || bkcolor != 0) {
					edit.setTextColor(color);
					edit.setBackgroundColor(bkcolor);
				}
				// Pixels, not scaled for screen density.
				if (size > 0) {
					edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
				edit.setText(text);
				edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							endInput();
							return true;
						}
						return false;
					}
				});
				// Set before the view is added, so the done action finds it.
				input = edit;
				inputListener = listener;
				Platform.mainActivity.addContentView(edit, place(x, y, w, h));
				// Focus first, so showSoftInput has a focused view to attach the keyboard to.
				edit.requestFocus();
				keyboard().showSoftInput(edit, 0);
			}
		});
	}

	private static FrameLayout.LayoutParams place(int x, int y, int w, int h) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		// x and y are margins from the top left of the content.
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}

	private static InputMethodManager keyboard() {
		return (InputMethodManager) Platform.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/* UI thread: removes the input, hides the keyboard and hands the text on */
	private void endInput() {
		EditText edit = input;
		TextInputListener listener = inputListener;
		if (edit == null) {
			return;
		}
		// Cleared before the listener runs, so an input the listener opens is not removed by this
		// call.
		input = null;
		inputListener = null;
		// The window token is read while the view is still attached.
		keyboard().hideSoftInputFromWindow(edit.getWindowToken(), 0);
		((ViewGroup) edit.getParent()).removeView(edit);
		if (listener != null) {
			listener.onTextInputEnd(edit.getText().toString());
		}
	}

	public void stopInput() {
		Platform.invoke(new Runnable() {
			public void run() {
				endInput();
			}
		});
	}

	/**
	 * Changes the text of the open input.
	 */
	public void setText(final String text) {
		Platform.invoke(new Runnable() {
			public void run() {
				if (input != null) {
					input.setText(text);
				}
			}
		});
	}

	/**
	 * Moves the open input.
	 */
	public void resetEditPosition(final int x, final int y, final int w, final int h) {
		Platform.invoke(new Runnable() {
			public void run() {
				if (input != null) {
					input.setLayoutParams(place(x, y, w, h));
				}
			}
		});
	}
}
