/*
 * Schedules local notifications through AlarmManager and shows them when the alarm's broadcast
 * reaches this receiver. The static sendNotification overloads put the id, text and badge count
 * into an Intent aimed back at this class and register it as a one-shot or repeating alarm.
 * onReceive later reads those extras and posts a notification that opens the app's first declared
 * activity. The id is both the PendingIntent request code and the notification id, so it links
 * scheduling, cancelling and replacing. The addLocalNotifycation and removeLocalNotifycation
 * wrappers work on NDKApplication.context.
 */
package com.tordetix.mango.mzcityex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKApplication;

import java.text.SimpleDateFormat;

public class LocalNotificationService extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// While Platform.isActive is true the alarm is used up without showing anything, though a
		// repeating alarm still fires at its next interval.
		if (Platform.isActive == true)
		{
			return;
		}	
		
		int messageId = intent.getIntExtra("MessageID", 0);//这里只取ID
		String messageText = intent.getStringExtra("MessageContent");
		int messageBadgeNum = intent.getIntExtra("MessageBadge", 1);

		ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
		context.getResources().getString(appInfo.labelRes);
		int iconId = appInfo.icon;
		
		PackageManager packageManager = context.getPackageManager();
		String packageName = appInfo.packageName;
		Class cls;
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// Any failure here ends in the catch below, so no notification is shown: no declared
			// activity, or a class name that cannot be loaded. A short name such as ".Main" in
			// package "a.b" becomes "a.b.Main".
			String activity = packageInfo.activities[0].name;
			if(activity.startsWith("."))
			{
				activity = packageName + activity;
			}
			cls = Class.forName(activity);
		}
		catch (Exception e)
		{
			return;
		}
		
		final Intent contentIntent = new Intent(context, cls);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every message uses request code 0, so all notifications share one PendingIntent; this
		// works because contentIntent carries no per-message extras.
		PendingIntent open = PendingIntent.getActivity(context, 0,	contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification(iconId, messageText,	System.currentTimeMillis());
		notification.contentIntent = open;
		
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.number = messageBadgeNum;
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//第二个参数为id，可以区分广播，同时通过manager控制特定id的广播。
		manager.notify(messageId, notification);
	}
	
	public static void sendNotification(Context context, int id, String text, int badgeNum, long delay)
	{
		Intent intent = new Intent(context, LocalNotificationService.class);
		intent.putExtra("MessageID", id);
		intent.putExtra("MessageContent", text);
		intent.putExtra("MessageBadge", badgeNum);
		
		// With id as the request code and FLAG_UPDATE_CURRENT, scheduling the same id again reuses
		// the PendingIntent with the new extras, and the new alarm replaces the earlier one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts from boot, so delay is relative to now and unaffected by
		// wall-clock changes.
		alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}
	
	public static void sendNotification(Context context, int id, String text, int badgeNum, long delay, long interval)
	{
		Intent intent = new Intent(context, LocalNotificationService.class);
		intent.putExtra("MessageID", id);
		intent.putExtra("MessageContent", text);
		intent.putExtra("MessageBadge", badgeNum);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmService.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, interval, pendingIntent);
	}
	
	public static void cancelNotification(Context context, int id)
	{
		Intent intent = new Intent(context, LocalNotificationService.class);
		
		// PendingIntent matching ignores extras, so this bare intent with the same class and
		// request code finds the one made by sendNotification. Only the pending alarm is
		// cancelled; a notification already posted stays.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
		PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmService = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmService.cancel(pendingIntent);
	}
	
	public static void cancelAllNotifications(Context context)
	{
		// Only ids 0 to 99 are covered; alarms with other ids stay scheduled.
		for (int i = 0; i < 100; ++i)
		{
			cancelNotification(context, i);
		}
	}
	
	/** 增加本地推送 */
	public static void addLocalNotifycation(String sDate, String sContent,
			int iTag) {
		try {
			// The date is parsed in the device's default time zone; a date one hour ahead gives a
			// delay of about 3,600,000 ms. The badge is always 1, and a parse error is only
			// printed, so no alarm is set.
			SimpleDateFormat dfs = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			long time = dfs.parse(sDate).getTime();

			sendNotification(NDKApplication.context, iTag, sContent, 1, time
					- System.currentTimeMillis());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 增加本地推送 */
	public static void addLocalNotifycation(String sDate, String sContent,
			int iTag, int iLoop) {
		try {
			// iLoop is the number of days between repeats; 0 falls back to a one-shot alarm.
			if (iLoop == 0) {
				addLocalNotifycation(sDate, sContent, iTag);
				return;
			}
			SimpleDateFormat dfs = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			long time = dfs.parse(sDate).getTime();

			// 24L forces long arithmetic: iLoop 25 gives 2,160,000,000 ms, which is more than the
			// int maximum of 2,147,483,647.
			sendNotification(NDKApplication.context, iTag, sContent, 1, time
					- System.currentTimeMillis(), iLoop * 24L * 60 * 60 * 1000);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** 删除本地推送消息
	 * @param TAG 是否全部删除
	 * @param iTag 指定删除ID
	 * */
	public static void removeLocalNotifycation(int TAG, int iTag) {
		try {
			// Any non-zero TAG cancels ids 0 to 99 and ignores iTag.
			if (TAG != 0) {
				cancelAllNotifications(NDKApplication.context);
			}
			else {
				cancelNotification(NDKApplication.context, iTag);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
