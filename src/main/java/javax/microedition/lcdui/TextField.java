/*
 * Builds an editable field for a form: the constructor makes an EditText capped at maxSize
 * characters, disables it when UNEDITABLE is set, and types it through inputType from the
 * constraint bits. The low 16 bits of constraints pick one base kind, and the higher bits are
 * flags OR-ed on top. With a button, the field and a button share one row. A click sends a new
 * ITEM Command labelled buttonTxt to the listener of the form held in owner.
 */
package javax.microedition.lcdui;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordetix.android.Platform;

/**
 * An editable text under a label, held to maxSize characters; J2ME's constraints become Android
 * input types. With a button, the button shows buttonTxt beside the field, and pressing it
 * reports a Command with that label to the form's CommandListener.
 */
public class TextField extends Item {
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	/**
	 * Masks out the base kind, ANY to DECIMAL; every flag below sits above these 16 bits, so a
	 * kind and flags fit in one int.
	 */
	public static final int CONSTRAINT_MASK = 0xFFFF;
	public static final int PASSWORD = 0x10000;
	public static final int UNEDITABLE = 0x20000;
	public static final int SENSITIVE = 0x40000;
	public static final int NON_PREDICTIVE = 0x80000;
	public static final int INITIAL_CAPS_WORD = 0x100000;
	public static final int INITIAL_CAPS_SENTENCE = 0x200000;

	protected final LinearLayout view;
	protected final EditText edit;

	public TextField(String label, String text, int maxSize, int constraints) {
		this(label, text, maxSize, constraints, false, null);
	}

	public TextField(String label, String text, int maxSize, int constraints, boolean button, final String buttonTxt) {
		super(label);
		view = labelledColumn();
		edit = new EditText(Platform.mainActivity);
		// LengthFilter caps both typing and setText, so maxSize 6 turns "12345678" into "123456".
		edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxSize)});
		edit.setInputType(inputType(constraints));
		edit.setEnabled((constraints & UNEDITABLE) == 0);
		// The filter is already in place here, so an initial text longer than maxSize is cut too.
		edit.setText(text);
		if (!button) {
			view.addView(edit);
			return;
		}
		LinearLayout row = new LinearLayout(Platform.mainActivity);
		// Zero width with weight 1 gives the field all the width the button leaves over.
		row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		Button press = new Button(Platform.mainActivity);
		press.setText(buttonTxt);
		press.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no owning form, or a form without a listener, the click does nothing.
				if (owner != null && owner.getCommandListener() != null) {
					// A new Command on every click, with type ITEM and priority 0, reported with
					// the form as the displayable.
					owner.getCommandListener().commandAction(new Command(buttonTxt, Command.ITEM, 0), owner);
				}
			}
		});
		row.addView(press);
		view.addView(row);
	}

	/**
	 * The Android input type for J2ME's constraints.
	 */
	static int inputType(int constraints) {
		int type;
		boolean password = (constraints & PASSWORD) != 0;
		// Any base kind not listed, ANY included, falls to plain text; for example
		// NUMERIC|PASSWORD, 0x10002, masks to 2 and so to NUMERIC.
		switch (constraints & CONSTRAINT_MASK) {
		case NUMERIC:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case DECIMAL:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		case PHONENUMBER:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case EMAILADDR:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case URL:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		}
		if (password) {
			// Number classes take the number password variation and all others the text one, so
			// NUMERIC|PASSWORD becomes a signed number with number password.
			type |= (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
					? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		// SENSITIVE and NON_PREDICTIVE both only turn off suggestions.
		if ((constraints & NON_PREDICTIVE) != 0 || (constraints & SENSITIVE) != 0) {
			type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		if ((constraints & INITIAL_CAPS_WORD) != 0) {
			type |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		}
		if ((constraints & INITIAL_CAPS_SENTENCE) != 0) {
			type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}
		return type;
	}

	public String getString() {
		return edit.getText().toString();
	}

	public void setString(String text) {
		edit.setText(text);
	}

	public int getCaretPosition() {
		// The selection end serves as the caret; after setSelection(4) this returns 4.
		return edit.getSelectionEnd();
	}

	public View getView() {
		return view;
	}
}
