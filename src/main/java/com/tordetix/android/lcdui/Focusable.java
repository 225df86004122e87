/*
 * Declares one method for widgets that can be asked to take focus.
 */
package com.tordetix.android.lcdui;

public interface Focusable {

	public void requestFocus();

}
