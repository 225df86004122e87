/*
 * Builds a form through FormCallback's static calls and checks it on screen. It covers item
 * indexes after an insert, a text field's length limit and caret, and choice selections read as
 * boolean arrays. It also checks a field button and a command reported through
 * Form_GetLastSelection, and a web page item. Leaving by the button or by a command returns the
 * display to the game canvas.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;

import java.util.List;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A form the engine builds through FormCallback, filled in and left by a command.
 */
@RunWith(MidpTestRunner.class)
public class FormTest {

	@Test
	public void aFormIsShownFilledInAndItsCommandReportedBack() {
		GameHost host = new GameHost();
		host.start();
		ViewGroup content = host.activity.findViewById(android.R.id.content);

		Form form = FormCallback.Form_Create("Account");
		FormCallback.Form_AppendTextField(form, "name", "abc", 10, TextField.ANY);
		FormCallback.Form_AppendTextFieldWithBtn(form, "code", "", 6, TextField.NUMERIC, true, "Send");
		FormCallback.Form_AppendChoiceGroup(form, "server", Choice.EXCLUSIVE, new String[] {"east", "west"});
		FormCallback.Form_AppendChoiceGroup(form, "options", Choice.MULTIPLE, new String[] {"sound", "music", "tips"});
		// Inserted at 0, the string item shifts the rest: name is index 1, code 2, server 3,
		// options 4.
		FormCallback.Form_InsertStringItem(form, 0, "note", "hello");
		FormCallback.Form_AddCommand(form, "OK", Command.OK, 0);
		FormCallback.Form_AddCommand(form, "返回", Command.BACK, 1);
		FormCallback.Form_Show(form);
		host.idle();

		View screen = content.getChildAt(0);
		Views.withText(screen, TextView.class, "Account");
		Views.withText(screen, TextView.class, "hello");
		List<EditText> fields = Views.all(screen, EditText.class);
		// Form_GetFieldText takes the item index, not the position among EditTexts, so
		// fields.get(1) is item 2.
		assertEquals("abc", FormCallback.Form_GetFieldText(form, 1));
		fields.get(1).setText("12345678");
		fields.get(1).setSelection(4);
		// The limit of 6 cuts the eight digits to six, and the caret stays at 4 from setSelection.
		assertEquals("the field holds its limit", "123456", FormCallback.Form_GetFieldText(form, 2));
		assertEquals(4, FormCallback.Form_GetTextFieldCaretPosition(form, 2));
		// A null text leaves the field unchanged.
		FormCallback.Form_SetTextField(form, 1, null);
		assertEquals("abc", fields.get(0).getText().toString());

		// The exclusive group starts with its first choice selected; the multiple group starts
		// with none, as the later check shows.
		assertArrayEquals(new boolean[] {true, false}, FormCallback.Form_GetChoiceSelection(form, 3));
		Views.withText(screen, RadioButton.class, "west").performClick();
		assertArrayEquals(new boolean[] {false, true}, FormCallback.Form_GetChoiceSelection(form, 3));
		Views.withText(screen, CheckBox.class, "music").performClick();
		assertArrayEquals(new boolean[] {false, true, false}, FormCallback.Form_GetChoiceSelection(form, 4));

		assertNull(NDKMain.getGlobalValue("NotifyResumeUI"));
		// The field's Send button counts as a command: its label becomes the last selection,
		// NotifyResumeUI is set to empty and the canvas returns.
		Views.withText(screen, Button.class, "Send").performClick();
		host.idle();
		assertEquals("Send", FormCallback.Form_GetLastSelection());
		assertEquals("", NDKMain.getGlobalValue("NotifyResumeUI"));
		assertTrue("the game screen is back", host.canvasOnScreen());

		// The same form can be shown again, and its OK command ends it the same way.
		FormCallback.Form_Show(form);
		host.idle();
		Views.withText(content.getChildAt(0), Button.class, "OK").performClick();
		host.idle();
		assertEquals("OK", FormCallback.Form_GetLastSelection());
		assertSame(NDKMIDlet.canvas, NDKMIDlet.display.getCurrent());

		Form page = FormCallback.Form_Create("News");
		// The item loads the URL in a WebView and shows the message until the page finishes.
		FormCallback.Form_AppendWappageWithMessage(page, "http://127.0.0.1/news.html", "loading...");
		FormCallback.Form_Show(page);
		host.idle();
		WebView web = Views.all(content.getChildAt(0), WebView.class).get(0);
		assertEquals("http://127.0.0.1/news.html", shadowOf(web).getLastLoadedUrl());
		TextView loading = Views.withText(content.getChildAt(0), TextView.class, "loading...");
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Firing the client's onPageFinished directly ends the wait, which hides the message.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/news.html");
		assertEquals(View.GONE, loading.getVisibility());
	}
}
