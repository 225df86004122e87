/*
 * Shows the newest SMS message as an on-screen alert whenever the system SMS content changes. init
 * must run first: it creates the observer, keeps the context in a static field and registers for
 * the SMS URI, and uninit uses that same static context and observer to unregister. Each change
 * notification queries the whole SMS store, takes its newest row and hands an Alert to the static
 * NDKMIDlet display.
 */
package com.tordetix.mango.SMS;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SMSObserver {
	private static Context context;
	private static SmsContentObserver observer;
	public static void init(Context context, Handler handler) {
		observer=new SmsContentObserver(context,handler);
		SMSObserver.context=context;
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
	}
	/**
	 * Only valid after init, since both static fields are null before it.
	 */
	public static void uninit(){
		context.getContentResolver().unregisterContentObserver(observer);
	}
	
	private static class SmsContentObserver extends ContentObserver{
		private Context context;
		public SmsContentObserver(Context context,Handler handler) {
			super(handler);
			this.context=context;
		}
		@Override
		public void onChange(boolean selfChange) {
			Uri uri = Uri.parse("content://sms");
			// Sorting by date descending makes the first row the newest message; any columns are
			// requested, since null selects all of them.
			Cursor c=context.getContentResolver().query(uri, null, null, null, "date desc");
			
			if(c!=null){
				// no messages left, e.g. after the last one was deleted
				if(!c.moveToNext()){
					c.close();
					return;
				}
				String from = c.getString(c.getColumnIndex("address"));
				String mess = c.getString(c.getColumnIndex("body"));
				c.close();
				Alert alert=new Alert(from, mess, null, AlertType.INFO);
				alert.addCommand(new Command("OK", Command.STOP, 0));
				alert.setCommandListener(new CommandListener() {
					@Override
					public void commandAction(Command c, Displayable d) {
					}
				});
		        NDKMIDlet.display.setCurrent(alert);
			}
			
		}
		
	}
	
}
