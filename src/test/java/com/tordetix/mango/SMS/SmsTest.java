package com.tordetix.mango.SMS;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;

import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.stubs.SmsProviderStandIn;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Text messages the engine sends, and the alert for one that arrives.
 */
@RunWith(MidpTestRunner.class)
public class SmsTest {

	/** The phone's SMS service, which answers every question with nothing. */
	@SuppressWarnings("unchecked")
	private static void smsService() throws ClassNotFoundException {
		// The service interface is internal to the platform, so it is loaded by name and
		// implemented with a dynamic proxy.
		Class<? extends IInterface> isms = (Class<? extends IInterface>) Class.forName("com.android.internal.telephony.ISms");
		Binder binder = new Binder();
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] {isms}, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
			// Each call gets a neutral answer chosen by return type: one shared Binder for
			// IBinder, 0 for int, false for boolean and null for anything else; a null returned
			// for a primitive type would make the proxy throw.
			return type == IBinder.class ? binder : type == int.class ? 0 : type == boolean.class ? false : null;
		});
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
		ShadowServiceManager.setServiceAvailability("isms", true);
	}

	@Test
	public void aLongTextGoesInPartsAndAnArrivingMessageIsShown() throws Exception {
		GameHost host = new GameHost();
		host.create();
		smsService();

		StringBuilder text = new StringBuilder();
		// Forty items make 270 characters (ten "partN " of 6 and thirty "partNN " of 7), long
		// enough to be divided into several parts.
		for (int i = 0; i < 40; i++)
			text.append("part").append(i).append(' ');
		ArrayList<String> parts = SmsManager.getDefault().divideMessage(text.toString());
		NDKApplication.SendSMSMessage("10086", text.toString());
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sent.getDestinationAddress());
		// Only the last sent part is recorded, so matching the last divided part shows that the
		// text went out divided, ending with its final part.
		assertEquals(parts.get(parts.size() - 1), sent.getText());

		Robolectric.setupContentProvider(SmsProviderStandIn.class, "sms");
		SMSObserver.init(host.activity, new Handler(Looper.getMainLooper()));
		ContentValues older = new ContentValues();
		older.put("address", "10000");
		older.put("body", "old");
		older.put("date", 1L);
		ContentValues newer = new ContentValues();
		newer.put("address", "10010");
		newer.put("body", "your code is 4711");
		newer.put("date", 2L);
		// The newer message is inserted first, so choosing by insert order would show the older
		// one; the alert has to follow the date column instead.
		host.activity.getContentResolver().insert(Uri.parse("content://sms"), newer);
		host.activity.getContentResolver().insert(Uri.parse("content://sms"), older);
		host.idle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("the newest message", "10010", shadowOf(alert).getTitle().toString());
		assertEquals("your code is 4711", shadowOf(alert).getMessage().toString());
		SMSObserver.uninit();
	}
}
