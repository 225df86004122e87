package javax.microedition.lcdui;

/**
 * A labelled action of a Displayable. The type is kept as given: besides J2ME's types, callers
 * use 0, 1, 2... as button indexes. Commands show in the order they were added, whatever their
 * priority.
 */
public class Command {
	/**
	 * Type values as in J2ME; they share the number space with the indexes callers pass, so BACK
	 * equals index 2.
	 */
	public static final int BACK = 2;
	public static final int OK = 4;
	public static final int STOP = 6;
	public static final int ITEM = 8;

	private final String label;
	private final int commandType;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
	}

	public String getLabel() {
		return label;
	}

	public int getCommandType() {
		return commandType;
	}
}
