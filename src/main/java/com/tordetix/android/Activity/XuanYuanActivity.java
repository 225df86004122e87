/*
 * Game activity for the Android platform. It registers itself as the static DEFAULT_ACTIVITY
 * together with its application object. On creation it selects the UI mode, tags the global layout
 * with a fixed view id, refreshes unpacked resource files when the installed package is newer, and
 * passes the device model to native code. onKeyUp turns hardware keys into event codes for native
 * code, offering the back key first to a pending direct input or an open form. Static helpers
 * reach the running activity through GlobalVar.GlobalContext to show a data-usage notice whose
 * opt-out is stored with RmsUtil, fetch text over HTTP and keep user info in static fields.
 */
package com.tordetix.android.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordetix.android.Platform;
import com.tordetix.android.StandardActivity;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMain;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class XuanYuanActivity extends StandardActivity {

	//按键值
	public static final byte FIRE_PRESSED	=	4;
	public static final int EVENT_BACK_KEY_PRESSED	=	10;
	public static final int EVENT_BACK_KEY_RELEASED	=	11;

	/**
	 * Event codes that onKeyUp and the flow alert pass to the native addEvent.
	 */
	public static final int EVENT_MENU = 996;
	public static final int EVENT_BUTTON_START = 998;
	public static final int EVENT_BUTTON_SELECT = 997;
	public static final int EVENT_BUTTON_X	= 994;
	public static final int EVENT_BUTTON_Y	= 995;
	private static final int FLOW_ALERT_CONFIRM = 1006;

	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	private static final int DEFAULT_VIEW_ID = 100;
	/**
	 * Set by setUserInfo with type 0. chargeOther reads this value from its third character
	 * onward.
	 */
	public static String serverId="";//当前区
	public static String productName="";//当前品牌
	public static String roleId="";//当前用户
	public static String roleName="";//当前角色
	/**
	 * Points to the most recently constructed activity.
	 */
	public static XuanYuanActivity DEFAULT_ACTIVITY;
	
	public native void addEvent(int event, int value, boolean value2);

	public native void sendKeyPressed(int key);

	public native void setPhoneMode(int mode);

	/**
	 * Always returns 1.
	 */
	public static int yinlianSupport() {
		return 1;
	}
	
	public XuanYuanActivity() {
		DEFAULT_ACTIVITY = this;
		// The application is created in the constructor, so it exists before onCreate runs.
		application = new XuanYuanApplication(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/*未选择不再显示时弹出流量提醒框，否则直接确认*/
	public void showFlowAlertImp(){
		// loadRMSFile returns null when the "flowAlert" store is missing or has no tag-0 record.
		// That means the user never ticked the box, so the notice is shown.
		if (RmsUtil.loadRMSFile("flowAlert")==null) {
			LinearLayout flowAlertView = new LinearLayout(this);
			flowAlertView.setOrientation(LinearLayout.VERTICAL);
			flowAlertView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			
			TextView tips = new TextView(this);
			tips.setTextAppearance(this, android.R.style.TextAppearance_Large);
			tips.setText("欢迎使用明珠轩辕，在使用过程中会产生GPRS流量，具体资费标准请咨询当地运营商。");
			tips.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			flowAlertView.addView(tips, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final CheckBox checkBox = new CheckBox(this);
			checkBox.setChecked(false);
			checkBox.setText("不再显示提醒 ");
			checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			flowAlertView.addView(checkBox,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			
			Alert flowAlert = new Alert("明珠轩辕",null,null,AlertType.INFO);
			flowAlert.addCommand(new Command("确定",Command.STOP,0));
			flowAlert.addCommand(new Command("退出",Command.BACK,0));
			// The custom layout, holding the message and the checkbox, is set as the alert's body.
			flowAlert.getBuilder().setView(flowAlertView);
			//------监听
			flowAlert.setCommandListener(new CommandListener() {
				@Override
				public void commandAction(Command command, Displayable displayable) {
					// Commands are told apart by their label, so these strings must match the ones
					// passed to the Command constructors above.
					if ("确定".equals(command.getLabel())) {
						if(checkBox.isChecked()){
							// Only the presence of this record is checked later; the byte value
							// itself is never read.
							byte[] b={1};
							RmsUtil.saveRMSFile("flowAlert", b);
						}
						// Native code receives FLOW_ALERT_CONFIRM both here and when the alert is
						// skipped in the else branch.
						addEvent(FLOW_ALERT_CONFIRM, 0, false);
					}else if ("退出".equals(command.getLabel())) {
						XuanYuanActivity.this.finish();
					}
				}
			});
		    Display.getDisplay(application.getMIDlet()).setCurrent(flowAlert);
		}else{
			addEvent(FLOW_ALERT_CONFIRM,0,false);
		}
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Displayable disp;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// onCreate gives the global layout DEFAULT_VIEW_ID. If the layout is in the window,
			// the activity finishes, but handling of the key still continues below.
			if(getWindow().findViewById(DEFAULT_VIEW_ID) != null) {
				finish();
			}
			((XuanYuanApplication)application).lastTime = 0;
			// After Form_DirectGetInput2, exactly one back release is consumed and the flag is
			// cleared.
			if(GlobalVar.formBackAction) {
				GlobalVar.formBackAction = false;
				return true;
			}
			disp = Display.getDisplay(application.getMIDlet()).getCurrent();
			// An open form handles back through its own onBack, and native code gets no event.
			if (disp instanceof Form) {
				((Form) disp).onBack();
				return true;
			}
			addEvent(EVENT_BACK_KEY_RELEASED, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_MENU:
			addEvent(EVENT_MENU, event.getScanCode(), false);
			return true;
		// 按钮A
		case KeyEvent.KEYCODE_A:
			// Returns false so the A key release is not reported as consumed.
			sendKeyPressed(FIRE_PRESSED);
			return false;
		// 按钮B
		case KeyEvent.KEYCODE_B:
		case KeyEvent.KEYCODE_BUTTON_B:
			// A fixed value is sent instead of the key's scan code.
			addEvent(EVENT_BACK_KEY_RELEASED, 305, false);
			return true;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_SYSRQ:
		case KeyEvent.KEYCODE_BUTTON_START:
			addEvent(EVENT_BUTTON_START, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			addEvent(EVENT_BUTTON_SELECT, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_X:
		case KeyEvent.KEYCODE_BUTTON_X:
			addEvent(EVENT_BUTTON_X, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_Y:
		case KeyEvent.KEYCODE_BUTTON_Y:
			addEvent(EVENT_BUTTON_Y, event.getScanCode(), false);
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
	/**
	 * Compares the package file's modification time with that of the unpacked list file. If the
	 * list is missing, it is copied. If the package is newer, every file named in the old list is
	 * deleted before the list is copied again. Any exception abandons the check silently.
	 */
	private void checkResource(){
		try {
			String p = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).sourceDir;
			String publicDir = getApplicationContext().getFilesDir().getAbsolutePath();
			long checkTime	=	new File(p).lastModified();
			File f	=	new File(publicDir,GlobalVar.ESSENTIAL_FILE_LIST);
			if(!f.exists())	{
				((XuanYuanApplication)application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, publicDir);
			}else if(checkTime>f.lastModified()){
				// 安装包比本地资源新时，删除旧资源后重新复制
				DataInputStream in	=	new DataInputStream(new FileInputStream(f));
				// The list file holds a count, then for each entry a UTF name and two ints. The
				// ints are read only to move past them.
				int len	=	in.readInt();
				for(int i=0;i<len;++i){
					String name	=	in.readUTF();
					in.readInt();
					in.readInt();
					// Files were stored under their local names, so each name is mapped the same
					// way before deleting.
					File file	=	new File(publicDir,getLocalName(name));
					if(file.exists()){
						file.delete();
					}
				}
				in.close();
				((XuanYuanApplication)application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, publicDir);
			}
		} catch (Exception e) {
		}
	}
	private static String getLocalName(String resName) {
		String localName = resName;
		// Example: "map" followed by POSTFIX_ETF becomes "map_" plus the UI model plus ".etf.gz".
		// Other names are returned unchanged.
		if (localName.endsWith(GlobalVar.POSTFIX_ETF)) {
			localName = localName.substring(0, localName.length() - GlobalVar.POSTFIX_ETF.length()) + "_" + 
					GlobalVar.getUIModel() + ".etf.gz";
		}
		return localName;
	}
	public static void showFlowAlert() {
		// Requires GlobalContext to be this activity type; otherwise the cast throws
		// ClassCastException.
		XuanYuanActivity activity = (XuanYuanActivity)GlobalVar.GlobalContext;
		activity.showFlowAlertImp();
	}
	public static void exit(){		
		XuanYuanActivity activity = (XuanYuanActivity)GlobalVar.GlobalContext;
		activity.onDestroy();
	}
	 public static int getSystemDPI()
	 {
		  DisplayMetrics dm = new DisplayMetrics();
		  Platform.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		  return dm.densityDpi;
	 }
	public static String[] httpGet(String url) throws IOException {
		HttpURLConnection conn = null;
		try {
			final URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			// The call to getResponseCode sends the request, and the status is not inspected here.
			// For error statuses, getInputStream throws IOException, which reaches the caller.
			conn.getResponseCode();
	
			InputStream responseStream =  conn.getInputStream();
		     int read;
		     ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		     byte[] byteBuf = new byte[256];
		     // read returns -1 at end of stream. Reads of zero bytes write nothing.
		     while ((read = responseStream.read(byteBuf)) >= 0) {
		         if (read > 0) {
		             bytestream.write(byteBuf, 0, read);
		         }
		     }
		     responseStream.close();
		     String bufStr = new String(bytestream.toByteArray(), "UTF-8");  
			// Lines ending in "\r\n" keep a trailing "\r", and split drops trailing empty strings.
			return bufStr.split("\n");
			
		
		}
		finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception ignore) {}
			}
		}

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets uiMode and GL_VERSION before super.onCreate, so they are in place while the base
		// activity initializes.
		applyAndroid4(true);
		super.onCreate(savedInstanceState);
		
		// This id lets onKeyUp find the layout through findViewById.
		GlobalVar.GlobalLayout.setId(DEFAULT_VIEW_ID);
		
		// Resources are refreshed before the device model and the SDK setup are handed on.
		checkResource();

		NDKMain.phonemodel(NDKApplication.getModel());
		initSdk();
	}
	private void applyAndroid4(boolean enabled) {
		if(enabled) {
			// Android4 mode pairs with GL_VERSION 1, and Android3 mode with GL_VERSION 2.
			GlobalVar.uiMode = "Android4";
			Canvas.GL_VERSION = 1;
		}else {
			GlobalVar.uiMode = "Android3";
			Canvas.GL_VERSION = 2;
		}
	}
	public static native void loginResult(int code,String uid,String message);
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	// Without an intent, no result dialog is shown.
    	if(data == null){  
            return ;  
        }
    	 String msg = "";  
    	 // For request 0 with result 1, respCode "00" maps to success, "02" to cancel, and "01" or
    	 // "03" to the returned message. Any other code leaves msg empty, but the dialog is still
    	 // shown.
    	 if(requestCode == 0 && resultCode == 1){
    		  String respCode = data.getExtras().getString("respCode"); 
    		  data.getExtras().getString("errorCode"); 
    		  String respMessage = data.getExtras().getString("respMsg"); 
    		  if (respCode.equals("00")) {  
                  msg = "支付成功！";  
              } else if (respCode.equals("02")) {  
                  msg = "用户取消了支付";  
              } else if (respCode.equals("01") || respCode.equals("03")) {  
                  msg = respMessage;  
              }  
    	 }else{
			// Every other request reads pay_result instead. A missing value returns without a
			// dialog.
			String str = data.getExtras().getString("pay_result");  
            if (str == null) {  
                return ;  
            }  
            // 支付结果  
            if (str.equalsIgnoreCase("success")) {  
                msg = "支付成功！";  
            }  
            else if (str.equalsIgnoreCase("fail")){  
                msg = "支付失败！";  
            }  
            else if (str.equalsIgnoreCase("cancel")){  
                msg = "用户取消了支付";  
            }  
    	}
         
        // Shows msg in a dialog with a single button that only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("支付结果通知");  
        builder.setMessage(msg);  
        builder.setInverseBackgroundForced(true);  
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        builder.create().show();
  
    }  
	public static void initSdk() {
		
	}
	public static void loginOther(boolean isSwitch){
		// Starts a thread that prepares a Looper and then blocks in its message loop.
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				Looper.loop();//开始消息循环，并阻塞
			}
		};
		thread.start();
	}
	public static void chargeOther(String productId,int totalPrice){
		Thread thread = new Thread() {
			public void run() {  
				Looper.prepare();
		        // Drops the first two characters of serverId, and throws
		        // StringIndexOutOfBoundsException if serverId is shorter than two characters.
		        String areaName = serverId.substring(2);
				if(areaName.equals("十区") || areaName.equals("九区") || areaName.equals("八区") ||
						areaName.equals("七区")||areaName.equals("六区") ||areaName.equals("五区") ||
						areaName.equals("四区") || areaName.equals("三区") ||areaName.equals("二区")){
				}else if(areaName.equals("封测")){
				}
				Looper.loop();//开始消息循环，并阻塞 
			}
		};
		thread.start();
	}
	/*
	 * 按类型保存用户信息
	 */
	public static void setUserInfo(String info,int type){
		// Type 0 sets the server, 4 the product, 6 the role id and 3 the role name. Any other type
		// is ignored.
		if (type == 0) {
			serverId = info;
		}else if(type == 4){
			productName = info;
		}else if(type == 6){
			roleId = info;
		}else if(type == 3){
			roleName = info;
		}
	}
	
}
