/*
 * Feeds payment results into the game activity's onActivityResult and checks the alert dialog it
 * raises. Every result gets the same title. The message comes from a respCode extra, which falls
 * back to the respMsg extra for an unlisted code and to empty text when that is absent, or from a
 * pay_result extra whatever the request and result codes are.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The payment screen's result comes back to the game as a dialog.
 */
@RunWith(MidpTestRunner.class)
public class PaymentResultTest {

	/**
	 * Builds a result Intent from alternating key and value strings, so the count must be even or
	 * the last key reads past the end.
	 */
	private static Intent result(String... extras) {
		Intent data = new Intent();
		for (int i = 0; i < extras.length; i += 2)
			data.putExtra(extras[i], extras[i + 1]);
		return data;
	}

	@Test
	public void eachResultShowsItsMessage() {
		XuanYuanActivity activity = new GameHost().create();
		Object[][] cases = {
				{0, 1, result("respCode", "00"), "支付成功！"},
				{0, 1, result("respCode", "02"), "用户取消了支付"},
				{0, 1, result("respCode", "03", "respMsg", "余额不足"), "余额不足"},
				{0, 1, result("respCode", "99"), ""},
				{1, 0, result("pay_result", "SUCCESS"), "支付成功！"},
				{0, 2, result("pay_result", "fail"), "支付失败！"},
				{5, 0, result("pay_result", "cancel"), "用户取消了支付"},
		};
		// Each case holds the request code, result code, data and expected message. The dialog is
		// read only as the latest one, so every case must raise a fresh dialog, or it would be
		// checked against the one before.
		for (Object[] c : cases) {
			activity.onActivityResult((Integer) c[0], (Integer) c[1], (Intent) c[2]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("支付结果通知", shadowOf(dialog).getTitle().toString());
			assertEquals(c[3], shadowOf(dialog).getMessage().toString());
		}

		// Keeping the last dialog lets the identity check below show that null data, and an intent
		// with neither extra, raise nothing new.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		activity.onActivityResult(0, 1, null);
		activity.onActivityResult(1, 0, result("other", "x"));
		assertSame("no result, no dialog", last, ShadowAlertDialog.getLatestAlertDialog());
	}
}
