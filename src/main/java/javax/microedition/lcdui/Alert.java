package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tordetix.android.Platform;

/**
 * A message shown as an Android dialog over what is on screen. Display shows it at once; it does
 * not replace the current Displayable. Each command becomes one of the dialog's buttons (Android
 * gives a dialog three: the first command is the positive button, the second the negative, the
 * third the neutral). Choosing one closes the dialog and calls the listener with that command.
 */
public class Alert extends Displayable {
	private final AlertDialog.Builder builder;
	protected AlertDialog dialog;

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		// The main activity is the dialog's context, so it must exist before an alert is made.
		builder = new AlertDialog.Builder(Platform.mainActivity);
		if (title != null) {
			builder.setTitle(title);
		}
		if (alertText != null) {
			builder.setMessage(alertText);
		}
	}

	/**
	 * The builder the dialog is made from; a caller may put its own view into it.
	 */
	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	/**
	 * Must run on the UI thread.
	 */
	void show() {
		// Commands past the third get no button: a dialog has only three.
		for (int i = 0; i < commands.size() && i < 3; i++) {
			final Command cmd = commands.elementAt(i);
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					if (commandListener != null) {
						commandListener.commandAction(cmd, Alert.this);
					}
				}
			};
			if (i == 0) {
				builder.setPositiveButton(cmd.getLabel(), click);
			} else if (i == 1) {
				builder.setNegativeButton(cmd.getLabel(), click);
			} else {
				builder.setNeutralButton(cmd.getLabel(), click);
			}
		}
		// Only a command closes an alert that has commands.
		builder.setCancelable(commands.isEmpty());
		// Each show makes a new dialog from the same builder, so buttons set by an earlier show
		// stay unless replaced.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * An alert is a dialog, never the screen's content.
	 */
	public View getView() {
		return null;
	}
}
