package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.Platform;

import javax.microedition.midlet.MIDlet;

/**
 * Something a Form shows: a label and the Android view that shows the item.
 */
public abstract class Item {
	protected String label;
	/* the form the item was appended to, whose listener its own actions go to */
	Form owner;

	protected Item() {
	}

	protected Item(String label) {
		this.label = label;
	}

	/**
	 * The subclasses here build their view once, in the constructor, and return that same view
	 * every time.
	 */
	public abstract View getView();

	/**
	 * A column showing the label, if there is one, for the item's own views to go under.
	 */
	protected LinearLayout labelledColumn() {
		// Every view is created with Platform.mainActivity as its context.
		LinearLayout column = new LinearLayout(Platform.mainActivity);
		column.setOrientation(LinearLayout.VERTICAL);
		// With a null label the column starts empty, so the item's own views come first.
		if (label != null) {
			TextView labelView = new TextView(Platform.mainActivity);
			labelView.setText(label);
			column.addView(labelView);
		}
		return column;
	}

	/**
	 * Called by the form, on the UI thread, before the item's view is shown in parent.
	 */
	public void init(MIDlet midlet, ViewGroup parent) {
	}

	/**
	 * Releases what the item holds.
	 */
	public void dispose() {
	}
}
