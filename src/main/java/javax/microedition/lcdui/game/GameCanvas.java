/*
 * A Canvas that keeps the suppressKeyEvents flag its subclass passes in, for the subclass to read.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas {
	protected boolean suppressKeyEvents;

	protected GameCanvas(boolean suppressKeyEvents) {
		this.suppressKeyEvents = suppressKeyEvents;
	}
}
