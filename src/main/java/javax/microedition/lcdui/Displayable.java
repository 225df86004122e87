package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

/**
 * Something Display can put on screen: it carries commands and a listener for them, and gives
 * the Android view that shows it.
 */
public abstract class Displayable {
	protected Vector<Command> commands = new Vector<Command>();
	protected CommandListener commandListener;

	public void addCommand(Command cmd) {
		// A command already added is not added twice; the order of adding is the order of buttons.
		if (!commands.contains(cmd)) {
			commands.addElement(cmd);
		}
	}

	public Vector<Command> getCommands() {
		// The live list, not a copy.
		return commands;
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public CommandListener getCommandListener() {
		return commandListener;
	}

	/**
	 * Called on the UI thread when Display shows this.
	 */
	public abstract View getView();
}
