package javax.microedition.midlet;

/**
 * Thrown by a MIDlet that refuses a change of its state.
 */
public class MIDletStateChangeException extends Exception {
	/**
	 * Carries no message; the refusal itself is the whole information.
	 */
	public MIDletStateChangeException() {
	}
}
