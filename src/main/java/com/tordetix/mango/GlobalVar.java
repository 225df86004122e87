/*
 * Process-wide static state shared by the UI and input code. It holds the app context and layout
 * references set elsewhere, the UI-pause flags set by EditTextProcess, touch event codes, and file
 * and setting names.
 */
package com.tordetix.mango;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

public class GlobalVar
{
	public static String uiMode = "Android";

	public static String getUIModel()
	{
		return uiMode;
	}
	
	public static String clientVersion = "1.0.0";
	/**
	 * Reads the installed versionName, which needs GlobalContext to be set first. It returns
	 * clientVersion "1.0.0" when the lookup throws or the name is null or empty.
	 */
	public static String getClientVersion()
	{
		String version = null;
		try
		{
			version = GlobalContext.getPackageManager().getPackageInfo(GlobalContext.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if(version != null && version.length() > 0)
		{
			return version;
		}
		return clientVersion;
	}

	public static FrameLayout GlobalLayout;
	public static Context GlobalContext;
	public static Activity GlobalActivity;
	/**
	 * Set true when text input opens and cleared by the input listener when entry ends.
	 */
	public static boolean pauseUIEvent;
	public static boolean formBackAction = false;

	public static int TOUCH_EVENT_PRESSED = 6;
	public static int TOUCH_EVENT_RELEASED = 7;
	public static int TOUCH_EVENT_DRAGGED = 8;
	
	public static boolean hasParterLogo= false;
	
	public static String CONFIG_FILE_LIST = "config.txt";
	public static String ESSENTIAL_FILE_LIST = "client.data";
	public static String POSTFIX_ETF = ".etf";
	public static String SETTING_INFO = "isFirstTimeOpening";
	public static String SETTING_INFO_IS_FIRST = "isFirstTime";
}
