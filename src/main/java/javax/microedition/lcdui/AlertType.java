/*
 * Alert kinds as J2ME names them; INFO is the only one here.
 */
package javax.microedition.lcdui;

public class AlertType {
	public static final AlertType INFO = new AlertType();

	protected AlertType() {
	}
}
