/*
 * Shows a label over a plain text: the column from labelledColumn gets one TextView holding the
 * text, and that column is the view the form displays.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.Platform;

/**
 * A label and a text, one under the other.
 */
public class StringItem extends Item {
	protected final LinearLayout view;

	public StringItem(String label, String text) {
		super(label);
		view = labelledColumn();
		TextView textView = new TextView(Platform.mainActivity);
		textView.setText(text);
		view.addView(textView);
	}

	public View getView() {
		return view;
	}
}
