/*
 * Declares the services lcdui widgets reach through MIDlet.DEFAULT_TOOLKIT, such as turning a
 * layout resource name into its id.
 */
package com.tordetix.android.lcdui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public interface Toolkit {
	public int getResourceId(String resourceName);

	public View inflate(int layoutId);

	/**
	 * Group widgets pass both their titles and radio buttons here.
	 */
	public void setDefaultTypeface(TextView title);

	public int getScreenHeight();

	public int getScreenWidth();

	/******** Thread Management *********/

	public void invoke(Runnable runnable);

	public void invokeAndWait(Runnable runnable);

	public Handler getHandler();

	/****** System UI Management *****/

	public void sendBackKeyDown();

}
