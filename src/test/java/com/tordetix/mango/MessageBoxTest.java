/*
 * Shows the engine's message box and its three-button confirm through MessageBoxProcess, clicks a
 * button, then runs the main looper with host.idle so the dialog's click handling finishes before
 * the test checks what the engine was told. A plain message box closes and reports nothing, while
 * a confirm reports the index of the chosen button.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The engine's message boxes and confirms, answered by the player.
 */
@RunWith(MidpTestRunner.class)
public class MessageBoxTest {

	@Test
	public void aConfirmTellsTheEngineWhichButtonWasChosen() {
		GameHost host = new GameHost();
		host.create();

		MessageBoxProcess.showSystemMessageBox("Saved", "Info");
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(box.isShowing());
		assertEquals("Info", shadowOf(box).getTitle().toString());
		assertEquals("Saved", shadowOf(box).getMessage().toString());
		// The message box's positive button carries this fixed label; the caller passes only the
		// message and the title.
		assertEquals("确认", box.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertFalse(box.isShowing());
		assertNull("a message box reports nothing", NDKMain.getGlobalValue("showSystemConfirmNotify"));

		String[] buttons = {"Yes", "No", "Later"};
		// The labels fill the positive, negative and neutral slots in that order, so clicking the
		// neutral button reports index 2.
		int[] slots = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		MessageBoxProcess.showSystemConfirm("Buy?", "Shop", buttons);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < buttons.length; i++)
			assertEquals(buttons[i], confirm.getButton(slots[i]).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.idle();
		assertEquals("2", NDKMain.getGlobalValue("showSystemConfirmNotify"));
	}
}
