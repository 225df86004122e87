package com.tordetix.mango.mzcityex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Local notifications the engine books for later.
 */
@RunWith(MidpTestRunner.class)
public class LocalNotificationTest {

	private static ShadowAlarmManager.ScheduledAlarm alarm(List<ShadowAlarmManager.ScheduledAlarm> alarms, int id) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms)
			if (shadowOf(a.operation).getRequestCode() == id)
				return a;
		return null;
	}

	@Test
	public void alarmsAreSetAndCancelledAndTheirBroadcastPostsANotification() {
		GameHost host = new GameHost();
		XuanYuanActivity activity = host.create();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		String inAnHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));

		LocalNotificationService.addLocalNotifycation(inAnHour, "Come back", 7);
		LocalNotificationService.addLocalNotifycation(inAnHour, "Daily", 8, 2);
		LocalNotificationService.addLocalNotifycation(inAnHour, "Once", 9, 0);
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(3, set.size());
		ShadowAlarmManager.ScheduledAlarm once = alarm(set, 7);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, once.type);
		assertEquals(SystemClock.elapsedRealtime() + 3600000, once.triggerAtTime, 5000);
		assertEquals(0, once.interval);
		assertEquals(2 * 24 * 3600000L, alarm(set, 8).interval);
		assertEquals(0, alarm(set, 9).interval);

		LocalNotificationService.removeLocalNotifycation(0, 7);
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(null, alarm(alarms.getScheduledAlarms(), 7));

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		alarms.fireAlarm(alarm(alarms.getScheduledAlarms(), 8));
		host.idle();
		assertEquals("none while the game is on screen", 0, shadowOf(notifications).getAllNotifications().size());

		host.controller.pause();
		alarms.fireAlarm(alarm(alarms.getScheduledAlarms(), 8));
		host.idle();
		Notification posted = shadowOf(notifications).getNotification(8);
		assertEquals("Daily", posted.tickerText.toString());
		assertEquals(1, posted.number);
		assertEquals(XuanYuanActivity.class.getName(),
				shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(posted.contentIntent).isActivityIntent());

		LocalNotificationService.removeLocalNotifycation(1, 0);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
