/*
 * Checks the data-usage dialog from showFlowAlert. Confirming it records event 1006 through
 * addEvent. An unticked box lets the dialog appear again. A ticked box makes later calls send the
 * event with no new dialog.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The data-usage notice, which "don't show again" turns off for good.
 */
@RunWith(MidpTestRunner.class)
public class FlowAlertTest {

	@Test
	public void confirmingSends1006AndATickedBoxSkipsTheNoticeNextTime() {
		GameHost host = new GameHost();
		XuanYuanActivity activity = host.create();
		// What NDKMain holds as the last addEvent after a confirm: the 1006 event with 0 and
		// false.
		String confirm = "1006,0,false";

		XuanYuanActivity.showFlowAlert();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(confirm, NDKMain.getGlobalValue("addEvent"));

		// Overwrites the recorded event, so the next match proves that 1006 was sent again.
		activity.addEvent(0, 0, false);
		XuanYuanActivity.showFlowAlert();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame("unticked, the notice comes again", first, second);
		// Ticks the first CheckBox in the dialog's view tree, the don't-show-again box.
		Views.all(second.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(confirm, NDKMain.getGlobalValue("addEvent"));

		activity.addEvent(0, 0, false);
		XuanYuanActivity.showFlowAlert();
		// With the box ticked, no new dialog is shown, yet 1006 is still recorded after the reset.
		assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(confirm, NDKMain.getGlobalValue("addEvent"));
	}
}
