/*
 * Opens input boxes from the engine's side and plays the player's part on the EditText that
 * results. An EditTextProcess box is created, placed, filled and focused, idled onto the screen,
 * typed into and released; the release cuts its text and reports to the engine. A form input
 * opened through FormCallback then takes a number and hands it back. GlobalVar.pauseUIEvent stays
 * raised while the placed box is open.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tordetix.android.Activity.FormCallback;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;

import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The engine's input boxes, typed into over the game screen.
 */
@RunWith(MidpTestRunner.class)
public class TextInputTest {

	/**
	 * Idles so the posted view work runs, then expects exactly one EditText on screen and returns
	 * it.
	 */
	private static EditText openInput(GameHost host) {
		host.idle();
		List<EditText> open = Views.all(host.activity.findViewById(android.R.id.content), EditText.class);
		assertEquals(1, open.size());
		return open.get(0);
	}

	@Test
	public void anInputBoxIsPlacedTypedIntoCutAndReported() {
		GameHost host = new GameHost();
		host.create();

		// Passing true asks for a password box, as the input type check below shows.
		EditTextAttr box = EditTextProcess.createOneEditText(true);
		EditTextProcess.setBound(box, 10, 20, 200, 40);
		EditTextProcess.setMaxLength(box, 5);
		EditTextProcess.setText(box, "hi");
		EditTextProcess.requestFocus(box);
		EditText edit = openInput(host);
		assertTrue(EditTextProcess.isImeShow(box));
		assertTrue("the canvas takes no touches meanwhile", GlobalVar.pauseUIEvent);
		assertEquals("hi", edit.getText().toString());
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertTrue((edit.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0);
		FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) edit.getLayoutParams();
		// The bounds map to the frame layout's left and top margins and to its width and height.
		assertEquals("10,20,200,40", at.leftMargin + "," + at.topMargin + "," + at.width + "," + at.height);

		// Moving a box that is already showing updates the same view once the looper runs.
		EditTextProcess.setBound(box, 30, 60, 100, 50);
		host.idle();
		at = (FrameLayout.LayoutParams) edit.getLayoutParams();
		assertEquals("30,60,100,50", at.leftMargin + "," + at.topMargin + "," + at.width + "," + at.height);

		edit.setText("hello world");
		// Typing alone reports nothing; the engine hears about the text only on release.
		assertNull(NDKMain.getGlobalValue("txtfieldFinishInput"));
		EditTextProcess.releaseFocus(box);
		host.idle();
		// With a maximum length of 5, "hello world" is kept as its first five characters, "hello".
		assertEquals("cut to the longest length", "hello", EditTextProcess.getText(box));
		assertEquals("", NDKMain.getGlobalValue("txtfieldFinishInput"));
		assertFalse(GlobalVar.pauseUIEvent);
		assertFalse(EditTextProcess.isImeShow(box));
		assertNull("the box is gone", edit.getParent());

		// A numeric form input with "42" as its starting text; the zeros fill the remaining
		// arguments.
		FormCallback.Form_DirectGetInput2(TextField.NUMERIC, "42", 0, 0, 0, 0, 0, 0);
		edit = openInput(host);
		assertTrue(GlobalVar.formBackAction);
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
		// Unlike the placed box, the form input takes the full width.
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, edit.getLayoutParams().width);
		edit.setText("4711");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// No idle follows Done, so the value, the resume record and the removal of the box are all
		// in place once onEditorAction returns.
		assertEquals("4711", FormCallback.Form_GetLastSelection());
		assertEquals("", NDKMain.getGlobalValue("NotifyResumeUI"));
		assertEquals(0, Views.all(host.activity.findViewById(android.R.id.content), EditText.class).size());
	}
}
