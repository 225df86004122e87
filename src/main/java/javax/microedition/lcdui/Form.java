package javax.microedition.lcdui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordetix.android.Platform;

/**
 * A screen of items under a title, shown as a scrolling column: the title, then one button per
 * command; a button calls the listener with its command.
 */
public class Form extends Displayable {
	protected String title;

	public Form(String title) {
		this.title = title;
	}

	/**
	 * Back fires the first command whose label begins or ends with 返回, the rule
	 * GameActivity.onKeyDown uses; without one Back does nothing here.
	 */
	public void onBack() {
		for (int i = 0; i < commands.size(); i++) {
			Command cmd = commands.elementAt(i);
			String label = cmd.getLabel();
			if (label.startsWith("返回") || label.endsWith("返回")) {
				if (commandListener != null) {
					commandListener.commandAction(cmd, this);
				}
				return;
			}
		}
	}

	public View getView() {
		LinearLayout column = new LinearLayout(Platform.mainActivity);
		column.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(Platform.mainActivity);
		titleView.setText(title);
		column.addView(titleView);
		for (int i = 0; i < commands.size(); i++) {
			final Command cmd = commands.elementAt(i);
			Button button = new Button(Platform.mainActivity);
			button.setText(cmd.getLabel());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (commandListener != null) {
						commandListener.commandAction(cmd, Form.this);
					}
				}
			});
			column.addView(button);
		}
		ScrollView scroll = new ScrollView(Platform.mainActivity);
		scroll.addView(column);
		return scroll;
	}
}
