/*
 * Static helpers that create and configure EditTextAttr records and run text entry through
 * NDKMIDlet.display. Each create method takes a new editorID from a shared counter and sets
 * editType bits, with 2 marking a password and 4 marking multi-line. A focus request sets the
 * GlobalVar flags and opens input with getInput2. Its listener stores the result clipped to
 * maxLength, calls the native txtfieldFinishInput, then clears pauseUIEvent and imeShow. imeShow
 * records whether input is open, and setBound and releaseFocus only call the display while it is
 * set.
 */
package com.tordetix.mango;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Display;

public class EditTextProcess
{	
	/**
	 * Shared id counter. Each create method takes the current value and then increments it, so ids
	 * run 1001, 1002 and so on for the life of the process.
	 */
	private static int editTextID= 1001;

	public static EditTextAttr createOneEditText(boolean isPassword)
	{
		EditTextAttr aEditText = new EditTextAttr();
		// Opaque black text on a background whose alpha byte is 0x00, so the background is fully
		// transparent.
		aEditText.textcolor = 0xFF000000;
		aEditText.textbackcolor = 0x00000000;
		
		aEditText.editorID= editTextID;
		
		// editType is 0 in a new record, so a password field ends with only bit 2 set.
		if (isPassword) 
		{
			//input type is password
			aEditText.editType |= 2;
		}
		
		editTextID++;
		return aEditText;
	}
	
	/**
	 * Keeps the bits the caller passes and always adds the multi-line bit, so 2 becomes 6 and 0
	 * becomes 4.
	 */
	public static EditTextAttr createOneEditText2(int editType)
	{
		EditTextAttr aEditText = new EditTextAttr();
		aEditText.textcolor = 0xFF000000;
		aEditText.textbackcolor = 0x00000000;
		
		aEditText.editorID= editTextID;
		
		// multi-line flag
		aEditText.editType = editType | 4;
		
		editTextID++;
		return aEditText;
	}
	
	public static EditTextAttr createOneEditText3(boolean isPassword)
	{
		EditTextAttr aEditText = new EditTextAttr();
		// Same as createOneEditText, but the text colour differs and the multi-line bit is always
		// added, giving editType 6 for a password field and 4 otherwise.
		aEditText.textcolor = 0xFFEDDDAE;
		aEditText.textbackcolor = 0x00000000;
		
		aEditText.editorID= editTextID;
		
		if (isPassword) 
		{
			//input type is password
			aEditText.editType |= 2;
		}
		
		// multi-line flag
		aEditText.editType |= 4;
		
		editTextID++;
		return aEditText;
	}

	// use default setting or not, true will use default setting,
	// otherwaise, use setting from native layer
	public static void useDefaultSet(EditTextAttr aEditText, boolean isUse)
	{
		aEditText.useDefault = isUse;
	}

	public static void setTextSize(EditTextAttr aEditText, int textSize)
	{
		aEditText.textSize = textSize;
	}

	public static void setBound(EditTextAttr aEditText, int x, int y, int w, int h)
	{
		// Only an open input is moved at once; otherwise the bounds are just stored for the next
		// showIme.
		if(aEditText.imeShow)
		{
			//reset editext position.
			NDKMIDlet.display.resetEditPosition(x, y, w, h);
		}
		aEditText.x = x;
		aEditText.y = y;
		aEditText.w = w;
		aEditText.h = h;
	}

	public static void setText(EditTextAttr aEditText, String str)
	{
		aEditText.text = str;
	}

	public static String getText(EditTextAttr aEditText)
	{
		return aEditText.text; 
	}

	public static void removeEditText(EditTextAttr aEditText)
	{
	}

	public static void requestFocus(EditTextAttr aEditText)
	{
		showIme(aEditText);
	}
	
	public static void requestFocus2(EditTextAttr aEditText)
	{
		showIme2(aEditText);
	}
	
	public static void releaseFocus(final EditTextAttr aEditText)
	{
		// stopInput is called only while input is open, but imeShow is cleared in either case.
		if (aEditText.imeShow)
		{
			NDKMIDlet.display.stopInput();
		}
		aEditText.imeShow = false;
	}

	public static void setMaxLength(EditTextAttr aEditText, int aMaxLength)
	{
		aEditText.maxLength = aMaxLength;
	}

	public static int getEditID(EditTextAttr aEditText)
	{
		return aEditText.editorID;
	}

	public static boolean isImeShow(EditTextAttr aEditText)
	{
		return aEditText.imeShow;
	}

	public static void setVisible(EditTextAttr aEditText, final boolean visible)
	{
		
	}

	public static void setEditTextColor(EditTextAttr aEditText, int textcolor, int textbackcolor)
	{
		aEditText.textcolor = textcolor;
		aEditText.textbackcolor = textbackcolor;
	}

	private static void showIme(final EditTextAttr aEditText)
	{
		// Both flags are set on every call, even when input is already open. pauseUIEvent stays
		// true until the listener ends the input.
		GlobalVar.formBackAction = true;
		GlobalVar.pauseUIEvent = true;
		
		// The first request opens input. While it is open, a repeat request only pushes the stored
		// text to the display.
		if (!aEditText.imeShow)
		{
			aEditText.imeShow = true;
			
			{
				int color= aEditText.textcolor;
				int bkcolor= aEditText.textbackcolor;
				int size= aEditText.textSize;
				int x= aEditText.x;
				int y= aEditText.y;
				int w= aEditText.w;
				int h= aEditText.h;
				// With useDefault, the native-layer settings are replaced by black on white at
				// size 0 in a box 100 high, inset 100 on each side. On a 1080-wide display that
				// gives x=100 and w=880.
				if(aEditText.useDefault)
				{
					color= 0xff000000;
					bkcolor= 0xffffffff;
					size= 0;
					x= 100;
					y= 0;
					w= Platform.displayWidth- 200;
					h= 100;
				}
				
				NDKMIDlet.display.getInput2(aEditText.editType, aEditText.text, new Display.TextInputListener()
				{
					@Override
	                public void onTextInputEnd(String oStr)
	                {
	                    // A maxLength of 0 or less means no limit. With maxLength 8, a
	                    // 12-character result keeps its first 8 characters.
	                    if(aEditText.maxLength > 0 && oStr.length() > aEditText.maxLength)
	                    {
	                        aEditText.text = oStr.substring(0, aEditText.maxLength);
	                    }
	                    else
	                    {
	                        aEditText.text = oStr;
	                    }
	                    // The text is already stored when native code is told that input ended.
	                    // imeShow is cleared last, so a later request can open input again.
	                    txtfieldFinishInput();
	    				GlobalVar.pauseUIEvent= false;
	    				aEditText.imeShow = false;
	                }
		        }, color, bkcolor, size, x, y, w, h);
			}
		}
		else
		{
			NDKMIDlet.display.setText(aEditText.text);
		}
	}
	
	/**
	 * Differs from showIme in three ways: textSize is fixed at 26 and written back to the record,
	 * there is no useDefault branch, and the stored text is emptied before input opens. getText
	 * therefore returns "" until the listener stores the result.
	 */
	private static void showIme2(final EditTextAttr aEditText)
	{
		GlobalVar.formBackAction = true;
		GlobalVar.pauseUIEvent = true;
		
		if (!aEditText.imeShow)
		{
			aEditText.imeShow = true;
			
			// fixed input box text size
			aEditText.textSize = 26;
			
			int color= aEditText.textcolor;
			int bkcolor= aEditText.textbackcolor;
			int size= aEditText.textSize;
			String str = aEditText.text;
			aEditText.text = "";
			int x= aEditText.x;
			int y= aEditText.y;
			int w= aEditText.w;
			int h= aEditText.h;
			
			NDKMIDlet.display.getInput2(aEditText.editType, str, new Display.TextInputListener()
			{
				@Override
                public void onTextInputEnd(String oStr)
                {
                    if(aEditText.maxLength > 0 && oStr.length() > aEditText.maxLength)
                    {
                        aEditText.text = oStr.substring(0, aEditText.maxLength);
                    }
                    else
                    {
                        aEditText.text = oStr;
                    }
                    
                    txtfieldFinishInput();
    				GlobalVar.pauseUIEvent= false;
    				aEditText.imeShow = false;
                }
	        }, color, bkcolor, size, x, y, w, h);
		}
		else
		{
			NDKMIDlet.display.setText(aEditText.text);
		}
	}
	
	/**
	 * Implemented by the loaded native library and called once per finished input.
	 */
	public static native void txtfieldFinishInput();
}
