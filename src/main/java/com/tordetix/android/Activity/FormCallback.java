/*
 * Static entry points that let native code build and drive lcdui forms. A form is created with one
 * shared command listener, then filled with text fields, choice groups or string items that are
 * addressed by item index, and shown by making it current. When a form command fires, the listener
 * records the command's label, switches the display back to the game canvas and calls the native
 * NotifyResumeUI. The direct text-input path records the entered text the same way. Both paths
 * write the single static lastFormSelection, which Form_GetLastSelection reads, so it only ever
 * holds the latest result.
 */
package com.tordetix.android.Activity;

import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FormCallback {

	/**
	 * Holds either the label of the last form command or the text from the last direct input. It
	 * is overwritten each time and stays null until the first one arrives.
	 */
	private static String lastFormSelection;
	
	private class CommandListenerImpl implements CommandListener {
		public void commandAction(Command command,
				Displayable displayable) {
			
			// The label is stored before resuming, so native code that reads it after
			// NotifyResumeUI sees this command's label.
			lastFormSelection = command.getLabel();
			
			// The canvas is made current again before notifying, so the form is already gone when
			// native code resumes.
			NDKMIDlet.display.setCurrent(NDKMIDlet.canvas);
			
			FormCallback.NotifyResumeUI();
		}
	}

	/**
	 * A single listener instance is shared by every form that Form_Create builds.
	 */
	private static CommandListenerImpl cli = new FormCallback().new CommandListenerImpl();

	public static Form Form_Create(String title) {
		Form f = new Form(title);
		f.setCommandListener(cli);
		return f;
	}

	public static void Form_AppendTextField(Form form, String title, String text, int textLimit, int constraints) {
		TextField field = new TextField(title, text, textLimit, constraints);
		form.append(field);
	}

	public static void Form_AppendTextFieldWithBtn(Form form, String title,
			String text, int textLimit, int constraints, boolean button,
			String buttonTxt) {
		TextField field = new TextField(title, text, textLimit, constraints, button, buttonTxt);
		form.append(field);
	}

	public static void Form_AppendWappage(Form form, String wappageUrl) {
		form.setUrl(wappageUrl);
	}

	public static void Form_AppendWappageWithMessage(Form form, String wappageUrl, String loadstr) {
		form.setUrl(wappageUrl);
		form.setLoadMsg(loadstr);
	}

	public static void Form_AddCommand(Form form, String name,int type, int priority) {
		Command cmd = new Command(name,type,priority);
		form.addCommand(cmd);
	}

	public static void Form_Show(Form form) {
		NDKMIDlet.display.setCurrent(form);
	}

	// ---------------------------------------------函数---------------------------------------------//
	public static String Form_GetFieldText(Form form, int index) {
		// The index is the item's position in the form. The cast throws ClassCastException if that
		// item is not a TextField, and a null string is returned as "".
		TextField tf = (TextField)form.get(index);
		String result = tf.getString();
		return result == null ? "" : result ;
	}
	
	public static void Form_SetTextField(Form form, int index, String text) {
		TextField tf = (TextField)form.get(index);
		// A null text leaves the field's current contents unchanged.
		if(text != null) {
			tf.setString(text);
		}
	}
	
	public static String Form_GetLastSelection() {
		return lastFormSelection;
	}
	
	
	public static void Form_AppendChoiceGroup(Form form, String lable,int choiceType, String[] elements) {
		// The image array is null, so every choice is shown as text only.
		ChoiceGroup choiceGroup = new ChoiceGroup(lable,choiceType, elements, null);
		form.append(choiceGroup);
	}
	

	public static void Form_SetChoiceSelection(Form form, int index, boolean[] selections) {
		((ChoiceGroup)form.get(index)).setSelectedFlags(selections);
	}
	
	public static boolean[] Form_GetChoiceSelection(Form form, int index) {
		ChoiceGroup choiceGroup = (ChoiceGroup)form.get(index);
		// The array is sized to the group's item count and then filled with one flag per item.
		boolean[] selections = new boolean[choiceGroup.size()];
		choiceGroup.getSelectedFlags(selections);
		return selections;
	}

	public static void Form_InsertStringItem(Form form, int index, String label, String text) {
		StringItem stringItem = new StringItem(label, text);
		// Inserting shifts every later item up by one position. Indexes used afterwards with the
		// other Form_ methods must account for that shift.
		form.insert(index, stringItem);
	}
	
	public static int Form_GetTextFieldCaretPosition(Form form, int index) {
		TextField tf = (TextField)form.get(index);
		return tf.getCaretPosition();
	}
	
	public static void Form_DirectGetInput2(int constraints, String initValue_str,
			int val1, int val2, int val3, int val4, int val5, int val6) {
		// This flag makes the activity's next back-key release be swallowed; onKeyUp clears it.
		GlobalVar.formBackAction = true;
		
		NDKMIDlet.display.getInput(constraints, initValue_str, new Display.TextInputListener() {
			public void onTextInputEnd(String str) {
				// Entered text shares the same field as command labels, so Form_GetLastSelection
				// returns it too.
				lastFormSelection = str;
				
				FormCallback.NotifyResumeUI();
			}
		});
	}
	
	// ---------------------------------------------回调---------------------------------------------//
	
	public static native void NotifyResumeUI();
}
