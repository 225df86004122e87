package com.tordetix.mango;

import android.widget.EditText;

/**
 * Plain holder of one input box's state. EditTextProcess reads and writes the fields directly, and
 * the text field starts as "" rather than null.
 */
public class EditTextAttr
{
	EditText textInstance;
	int x;
	int y;
	int w;
	int h;
	int textSize;
	int textcolor;
	int textbackcolor;
	int maxLength;
	int editorID;
	String text = "";
	boolean imeShow;
	// for pattern: password, and input number only.
	int editType;
	// control whether we use default setting in EditBox, true will be
	// used, otherwise use
	// the setting from native layer.
	boolean useDefault;
}
