/*
 * Android application base that runs a native game engine inside a MIDP-style (javax.microedition)
 * runtime. preCreate forces OpenGL canvas mode, records the private files path, publishes the
 * context into GlobalVar and derives a device serial from the Wi-Fi MAC, the IMEI field or a saved
 * timestamp. postCreate then resolves the APK path, installs the logo view, seeds essential files
 * on first run and passes all of these values to NDKMain.gmaininitialization. Static helpers give
 * callers HTTP, packaged-resource lookup, APN, model string, connectivity, SMS and exit. Packaged
 * lookups try the class-path root, then /assets/, then /gameres/.
 */
package com.tordetix.mango.ndk;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.android.io.AndroidURLConnection;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ResManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Abstract, so a concrete subclass is what gets created; the sound, role-position, push-service
 * and key methods near the end return fixed defaults that such a subclass can override.
 */
public abstract class NDKApplication extends MangoApplication {
	/**
	 * Static and empty until preCreate runs; it is sent to gmaininitialization and written into
	 * every crash-dump upload header.
	 */
	public static String mSerial = "";
	/**
	 * Maps .mp3 names from the essential file list to their package size; loadLocalTable fills it
	 * and the background thread in copyInitFile reads its keys.
	 */
	protected Hashtable localTable;
	/**
	 * Absolute path of the app's private files directory, empty until preCreate; the serial file,
	 * essential files and crash dumps are all resolved against it.
	 */
	protected String mLocalDataPath;
	protected String mApkPath;
	/**
	 * Left empty by the constructor; preCreate uses it as the serial only when no MAC is found and
	 * it has at least 10 characters.
	 */
	protected String mCellPhoneIMEI;
	protected String mMacAddr;
	/**
	 * Built lazily by getModel and reused afterwards.
	 */
	protected static String mModel;
	/**
	 * The crash dump server; postDumpFile posts to its dumpupload and dumpupload_z.
	 */
	protected String breakpadServer = "http://203.0.113.10:7070/BreakpadServer/";

	/**
	 * Fields start as empty strings rather than null, so the length checks in preCreate cannot
	 * throw on them.
	 */
	public NDKApplication(Activity activity) {
		super(activity);
		localTable = new Hashtable();
		mLocalDataPath = "";
		mApkPath = "";
		mCellPhoneIMEI = "";
		mMacAddr = "";
		Platform.autoShowDisplay = false;
	}

	public void preCreate(Bundle bundle) {
		super.preCreate(bundle);
		Canvas.openglMode = true;
		Canvas.forceOpenGL = true;
		// Must be set before any serial file access below, because the fallback serial file lives
		// in this directory.
		mLocalDataPath = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		GlobalVar.GlobalContext = context;
		GlobalVar.GlobalActivity = context;
		GlobalVar.GlobalLayout = new FrameLayout(context);
		mMacAddr = getMacAddress();
		// getMacAddress returns null when Wi-Fi info is unavailable, so both values are normalised
		// to empty before their lengths are read.
		if (mCellPhoneIMEI == null)
			mCellPhoneIMEI = "";
		if (mMacAddr == null)
			mMacAddr = "";
		// Serial priority is MAC, then an IMEI of 10 or more characters, then the saved file, then
		// a timestamp. For "00:11:22:33:44:55" the MAC path gives "012345012345".
		if (mMacAddr.length() > 0)
			mSerial = encryptMacAddr(mMacAddr);
		else if (mCellPhoneIMEI.length() >= 10)
			mSerial = mCellPhoneIMEI;
		else {
			mSerial = loadSerialFromFile();
			if (mSerial == null) {
				// A fresh timestamp is saved so later launches read the same serial back instead
				// of creating a new one.
				mSerial = String.valueOf(System.currentTimeMillis());
				saveSerialToFile();
			}
		}
	}

	/**
	 * Writes to the external storage root when it is mounted, otherwise to the private directory;
	 * any write failure is ignored, so the serial then lasts only for this run.
	 */
	protected void saveSerialToFile() {
		File file;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			file = new File(Environment.getExternalStorageDirectory(),
					"ficon.pip");
		else
			file = new File(mLocalDataPath, "ficon.pip");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(mSerial.getBytes("UTF-8"));
			out.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Looks on external storage first and falls back to the private directory; returns null when
	 * no file exists or reading fails, which makes preCreate create a new serial.
	 */
	protected String loadSerialFromFile() {
		File file;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(),
					"ficon.pip");
			if (!file.exists())
				file = new File(mLocalDataPath, "ficon.pip");
		} else {
			file = new File(mLocalDataPath, "ficon.pip");
		}
		if (file.exists()) {
			byte data[] = new byte[(int) file.length()];
			try {
				FileInputStream in = new FileInputStream(file);
				in.read(data);
				in.close();
				return new String(data, "UTF-8");
			} catch (Exception ignore) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * setApkPath throws when the package cannot be found, which stops startup before the native
	 * engine is initialised.
	 */
	public void postCreate(Bundle bundle) {
		super.postCreate(bundle);
		setApkPath(context.getApplication().getPackageName());
		// The activity shows the shared layout only without a partner logo, yet the LogoView is
		// still added to that layout either way.
		if (!GlobalVar.hasParterLogo)
			context.setContentView(GlobalVar.GlobalLayout);
		GLGraphics.newClipMode = true;
		GlobalVar.GlobalLayout.addView(new LogoView(context,
				getLogoAnimateName(), getLogoMinFrame()));
		// First run is detected by the essential list being absent from the private directory.
		if (isVirgin())
			copyInitFile();
		initScreen();
		Log.i("AndroidJava", "writePath:" + mLocalDataPath + "; apkpath:" + mApkPath);
		Log.i("AndroidJava", "screenWidth:" + Platform.displayWidth + "; screenHeight"
				+ Platform.displayHeight);
		// Runs last, so the screen size set by initScreen, the APK path and the serial are all
		// available to the native side.
		NDKMain.gmaininitialization(Platform.displayWidth,
				Platform.displayHeight, mLocalDataPath, mCellPhoneIMEI,
				GlobalVar.getUIModel(), GlobalVar.getClientVersion(), mApkPath,
				mMacAddr, mSerial);
	}

	/**
	 * Hides the soft keyboard when the activity pauses.
	 */
	public void prePause() {
		super.prePause();
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any failure here, including having no focused view, is only logged so the pause
			// continues.
			if (imm.isActive())
				imm.hideSoftInputFromWindow(context
						.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Native teardown runs first; System.exit then ends the whole process, so nothing after it
	 * executes.
	 */
	public void postDestroy() {
		super.postDestroy();
		NDKMain.gmaindestroy();
		Log.i("AndroidJava ndkapplication", "postdestroy");
		System.exit(0);
	}

	/**
	 * A Form on screen handles Back itself. Otherwise a confirmation Alert is shown; Back is
	 * always reported as consumed.
	 */
	protected boolean onKeyBackDown() {
		Displayable displayable = Display.getDisplay(midlet).getCurrent();
		if (displayable instanceof Form) {
			((Form) displayable).onBack();
			return true;
		}
		Alert alert = new Alert("\u63D0\u793A", "\u786E\u5B9A\u8981\u9000\u51FA\u6E38\u620F\u5417\uFF1F", null,
				AlertType.INFO);
		alert.addCommand(new Command("\u786E\u8BA4", Command.STOP, 0));
		alert.addCommand(new Command("\u53D6\u6D88", Command.BACK, 0));
		alert.setCommandListener(new CommandListener() {

			public void commandAction(Command command, Displayable displayable) {
				// Commands are matched by label text, so this literal must stay identical to the
				// STOP command's label; the other command does nothing here.
				if ("\u786E\u8BA4".equals(command.getLabel())) {
					try {
						midlet.doDestroyApp(true);
					} catch (MIDletStateChangeException ignore) {
					}
					MangoApplication.context.finish();
				}
			}

		});
		Display.getDisplay(midlet).setCurrent(alert);
		return true;
	}

	/**
	 * Returns at once; when the list holds any .mp3 entries, a new thread waits one second and
	 * then copies them into the private directory.
	 */
	public void copyInitFile() {
		loadLocalTable();
		if (localTable.size() > 0) {
			(new Thread() {

				public void run() {
					try {
						Thread.sleep(1000L);
					} catch (Exception ignore) {
					}
					copyEssentialFilesTo(mLocalDataPath);
				}

			}).start();
		}
	}

	/**
	 * The target is handed to WebActivity in the "url" extra.
	 */
	public void openWebView(String urlStr) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", urlStr);
		context.startActivity(intent);
	}

	/**
	 * Opens the URL in whatever external app handles ACTION_VIEW for it.
	 */
	public static void openUrlByOuterExplorer(String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * A copy in the private directory takes priority over the packaged resource; returns null if
	 * neither exists or the file read fails.
	 */
	public byte[] findResource(String resName) {
		byte input[] = null;
		File file = new File(mLocalDataPath, resName);
		if (!file.exists())
			input = loadLocalResource(resName);
		else
			try {
				input = ResManager.getBytesFromInput(new FileInputStream(file));
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		return input;
	}

	protected boolean isVirgin() {
		return !(new File(mLocalDataPath, GlobalVar.ESSENTIAL_FILE_LIST))
				.exists();
	}

	/**
	 * Recursively copies an asset tree. Names containing a dot are copied as files, others are
	 * treated as subdirectories, and ".etf" files gain ".gz". destPath must end with "/" because
	 * child paths are built by concatenation, e.g. "" and "/d/" with "res/a.etf" give
	 * "/d/res/a.etf.gz".
	 */
	private void CopyAssets(String srcPath, String destPath) {
		AssetManager assets = context.getResources().getAssets();
		String assetFiles[];
		try {
			// If the listing fails this level is skipped silently.
			assetFiles = assets.list(srcPath);
		} catch (IOException e) {
			return;
		}
		File destFile = new File(destPath);
		// A failed mkdirs is only logged; each later file open then fails and is caught per entry.
		if (!destFile.exists() && !destFile.mkdirs())
			Log.e("--CopyAssets--", "cannot create directory.");
		for (int i = 0; i < assetFiles.length; i++) {
			// Errors are caught per entry, so one failed file does not stop the rest.
			try {
				String assetFile = assetFiles[i];
				if (assetFile.contains(".")) {
					String fileName = assetFile;
					if (fileName.endsWith(".etf"))
						fileName = fileName + ".gz";
					File file = new File(destFile, fileName);
					if (file.exists())
						file.delete();
					InputStream in;
					if (srcPath.length() != 0)
						in = context.getAssets().open(srcPath + "/" + assetFile);
					else
						in = context.getAssets().open(assetFile);
					OutputStream out = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
					in.close();
					out.close();
				} else
				if (srcPath.length() == 0)
					CopyAssets(assetFile, destPath + assetFile + "/");
				else
					CopyAssets(srcPath + "/" + assetFile, destPath + assetFile + "/");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the list as a big-endian int count followed by count records, each a UTF name, an int
	 * package size and an int local size. Only .mp3 names are kept. On truncated data the
	 * exception is printed and records read so far remain.
	 */
	private void loadLocalTable() {
		ByteArrayInputStream byteArrayInputStream;
		DataInputStream dataInputStream;
		localTable.clear();
		byte input[] = loadLocalResource(GlobalVar.ESSENTIAL_FILE_LIST);
		if (input == null)
			return;
		byteArrayInputStream = new ByteArrayInputStream(input);
		dataInputStream = new DataInputStream(byteArrayInputStream);
		try {
			int count = dataInputStream.readInt();
			for (int i = 0; i < count; i++) {
				String fileName = dataInputStream.readUTF();
				int packageFileSize = dataInputStream.readInt();
				// local file size, not needed here
				dataInputStream.readInt();
				if (fileName.endsWith(".mp3"))
					localTable.put(fileName, packageFileSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The error logs fire on every fallback attempt, not only on a final miss. The stream is
	 * closed in the finally block, and null is returned when no prefix matches or reading fails.
	 */
	public byte[] loadLocalResource(String path) {
		byte[] data = null;
		InputStream is = null;
		try {
			try {
				is = getClass().getResourceAsStream("/" + path);
				if (is == null) {
					is = getClass().getResourceAsStream("/assets/" + path);
					Log.e("--loadLocalResource--", "/assets/" + path);
				}
				if (is == null) {
					is = getClass().getResourceAsStream("/gameres/" + path);
					Log.e("--loadLocalResource--", "/gameres/" + path);
				}
				if (is != null)
					data = ResManager.getBytesFromInput(is);
				if (data == null)
					Log.e("--loadLocalResource--",
							"Res.loadLocalResource() miss local resource:" + path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (Exception ignore) {
				}

			}
		}
		return data;
	}

	/**
	 * Names ending in GlobalVar.POSTFIX_ETF lose that suffix and gain "_", the UI model and
	 * ".etf.gz"; other names pass through unchanged.
	 */
	private static String getLocalName(String name) {
		if (name.endsWith(GlobalVar.POSTFIX_ETF))
			return name.substring(0, name.length() - GlobalVar.POSTFIX_ETF.length())
					+ "_" + GlobalVar.getUIModel() + ".etf.gz";
		else
			return name;
	}

	/**
	 * count is the number of copies attempted, since copyPackageFileTo reports no result.
	 */
	private void copyEssentialFilesTo(String destPath) {
		File destFile = new File(destPath);
		if (!destFile.exists() && !destFile.mkdirs())
			Log.i("--CopyAssets--", "cannot create directory.");
		Enumeration keys = localTable.keys();
		Log.i("--CopyAssets--", "copy file count " + localTable.size());
		int count;
		String name;
		// Each table key is mapped through getLocalName, so the file looked up in the package may
		// differ from the listed name.
		for (count = 0; keys.hasMoreElements(); count++) {
			name = (String) keys.nextElement();
			name = getLocalName(name);
			Log.i("--CopyAssets--", count + ", name=" + name);
			copyPackageFileTo(name, destPath);
		}

		Log.i("--CopyAssets--", "copy resfile finished." + count);
		Log.i("--CopyAssets--", "copy file finished." + count);
	}

	/**
	 * Same three-prefix lookup as loadLocalResource; returns quietly when nothing is found and
	 * replaces any existing destination file.
	 */
	public void copyPackageFileTo(String localFileName, String destPath) {
		try {
			InputStream in = getClass().getResourceAsStream(
					"/" + localFileName);
			if (in == null) {
				in = getClass().getResourceAsStream(
						"/assets/" + localFileName);
				Log.e("--copyPackageFileTo--", "/assets/" + localFileName);
			}
			if (in == null) {
				in = getClass().getResourceAsStream(
						"/gameres/" + localFileName);
				Log.e("--copyPackageFileTo--", "/gameres/" + localFileName);
			}
			if (in == null)
				return;
			File file = new File(destPath, localFileName);
			if (file.exists())
				file.delete();
			OutputStream out = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identical to copyPackageFileTo except that the written file takes destName instead of the
	 * source name.
	 */
	public void copyPackageFileToDirAndRename(String localFileName,
			String destPath, String destName) {
		try {
			InputStream in = getClass().getResourceAsStream(
					"/" + localFileName);
			if (in == null) {
				in = getClass().getResourceAsStream(
						"/assets/" + localFileName);
				Log.e("--copyPackageFileToDirAndRename--", "/assets/"
						+ localFileName);
			}
			if (in == null) {
				in = getClass().getResourceAsStream(
						"/gameres/" + localFileName);
				Log.e("--copyPackageFileToDirAndRename--", "/gameres/"
						+ localFileName);
			}
			if (in == null)
				return;
			File file = new File(destPath, destName);
			if (file.exists())
				file.delete();
			OutputStream out = new FileOutputStream(file);
			byte buf[] = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * sourceDir is the path of the installed APK, which is handed to the native engine in
	 * postCreate.
	 */
	protected void setApkPath(String contextString) {
		PackageManager pm = context.getApplication().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(contextString, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		mApkPath = appInfo.sourceDir;
		Log.w("apk path", mApkPath);
	}

	/**
	 * Returns the Wi-Fi MAC in upper case, or null when the service or connection info is missing
	 * or any call fails.
	 */
	protected String getMacAddress() {
		String macAddr = null;
		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					macAddr = info.getMacAddress();
					if (macAddr != null)
						macAddr = macAddr.toUpperCase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macAddr;
	}

	// Strips the colons, then puts the even-indexed characters before the odd-indexed ones.
	protected String encryptMacAddr(String mac) {
		String mac2 = "";
		mac = mac.replaceAll(":", "");
		int len = mac.length();
		// Worked case: "12:34:56" becomes "123456", giving "135" from even indexes and "246" from
		// odd ones, so "135246".
		for (int i = 0; i < len; i += 2)
			mac2 = mac2 + mac.charAt(i);

		for (int i = 1; i < len; i += 2)
			mac2 = mac2 + mac.charAt(i);

		return mac2;
	}

	/**
	 * Returns the fully qualified name of NDKMIDlet.
	 */
	protected String getMIDletClass() {
		return NDKMIDlet.class.getName();
	}

	/**
	 * getResponseCode's value is ignored, so status is not checked here. The body is decoded as
	 * UTF-8 and split on "\n", which keeps any "\r" and drops trailing empty lines, e.g. "a\nb\n"
	 * gives two entries. IOExceptions propagate after the connection is closed.
	 */
	public static String[] httpGet(String url) throws IOException {
		AndroidURLConnection hc = null;
		String resp[];
		try {
			hc = (AndroidURLConnection) Connector.open(url);
			hc.getResponseCode();
			InputStream is = hc.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch;
			byte tmp[] = new byte[256];
			// A read of 0 bytes is skipped; only -1 ends the loop.
			while ((ch = is.read(tmp)) >= 0)
				if (ch > 0)
					bos.write(tmp, 0, ch);
			is.close();
			is = null;
			String x = new String(bos.toByteArray(), "UTF-8");
			resp = x.split("\n");
		} finally {
			if (hc != null) {
				try {
					hc.close();
				} catch (Exception ignore) {
				}
				hc = null;
			}
		}
		return resp;
	}

	/**
	 * The whole body is written and its stream closed before the response code is requested; the
	 * raw response bytes are returned and the connection is closed in finally.
	 */
	public static byte[] httpPost(String url, byte postData[])
			throws IOException {
		AndroidURLConnection hc = null;
		byte resp[];
		try {
			hc = (AndroidURLConnection) Connector.open(url, 0, 10000);
			OutputStream o = hc.openOutputStream();
			o.write(postData);
			o.close();
			hc.getResponseCode();
			InputStream is = hc.openInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int ch;
			byte tmp[] = new byte[256];
			while ((ch = is.read(tmp)) >= 0)
				if (ch > 0)
					bos.write(tmp, 0, ch);
			is.close();
			is = null;
			resp = bos.toByteArray();
		} finally {
			if (hc != null) {
				try {
					hc.close();
				} catch (Exception ignore) {
				}
				hc = null;
			}
		}
		return resp;
	}

	/**
	 * Static counterpart of loadLocalResource; the 100000-byte buffer is only an initial capacity,
	 * and null is returned when nothing is found or an error occurs.
	 */
	public static byte[] getPackageFileData(String localFileName) {
		try {
			InputStream in = null;
			byte data[] = null;
			in = NDKApplication.class
					.getResourceAsStream("/" + localFileName);
			if (in == null) {
				in = NDKApplication.class
						.getResourceAsStream("/assets/" + localFileName);
				Log.e("--getPackageFileData--", "/assets/" + localFileName);
			}
			if (in == null) {
				in = NDKApplication.class
						.getResourceAsStream("/gameres/" + localFileName);
				Log.e("--getPackageFileData--", "/gameres/" + localFileName);
			}
			if (in != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream(100000);
				byte buf[] = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				in.close();
				data = out.toByteArray();
				out.close();
			}
			return data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns 1 or 0 as an int, and checks only the class-path root, not the /assets/ or /gameres/
	 * prefixes.
	 */
	public static int existInPackage(String localFileName) {
		URL url = NDKApplication.class
				.getResource("/" + localFileName);
		if (url != null)
			return 1;
		else
			return 0;
	}

	/**
	 * Returns the preferred APN name, or "" when there is no row, the column is null or the query
	 * throws, for example on a null cursor.
	 */
	public static String getCurrentApn() {
		String apn;
		try {
			ContentResolver contentresolver = context
					.getContentResolver();
			Cursor cursor = contentresolver.query(Uri
					.parse("content://telephony/carriers/preferapn"), null,
					null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0)
				apn = cursor.getString(cursor.getColumnIndex("apn"));
			else
				apn = null;
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		if (apn == null) {
			return "";
		} else {
			Log.i("AndroidJava_ndkapplication", "apn=" + apn);
			return apn;
		}
	}

	/**
	 * Format is MODEL-RELEASE followed by a space and the GL version, computed once and cached in
	 * mModel.
	 */
	public static String getModel() {
		if (mModel == null) {
			mModel = Build.MODEL + "-" + Build.VERSION.RELEASE + " " + Platform.getGLVersion();
			Log.i("AndroidJava_ndkapplication", "model=" + mModel);
		}
		return mModel;
	}

	public static String getModelNospace() {
		if (mModel == null)
			getModel();
		// The model already ends with the GL version, and every space becomes "%20" for use in
		// URLs.
		String model = mModel.replaceAll(" ", "%20");
		Log.i("AndroidJava_ndkapplication", "model no space=" + model);
		return model;
	}

	/**
	 * Returns null when external storage is not mounted; the mkdir result is not checked.
	 */
	protected String getStoragePath() {
		String storagePath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/mzcity";
			File mFolder = new File(storagePath);
			if (!mFolder.exists()) {
				mFolder.mkdir();
			}
		}
		return storagePath;
	}

	/**
	 * filePath must name an existing directory, since listFiles returns null otherwise. Direct
	 * children are deleted except names ending in rowAcc.dat or ficon.pip, so the saved serial
	 * survives; a non-empty subdirectory is not removed by delete.
	 */
	public static void cleanFolder(String filePath) {
		File file = new File(filePath);
		File files[] = file.listFiles();
		for (File tempFile : files) {
			String fileName = tempFile.getName();
			if (!fileName.endsWith("rowAcc.dat")
					&& !fileName.endsWith("ficon.pip"))
				tempFile.delete();
		}

		String localDataPath = ((NDKApplication) instance).mLocalDataPath;
		// Reseeds essential files when the cleaned folder is the private directory, with or
		// without a trailing slash: for "/d/files" and "/d/files/" the comparison is "/d/files/"
		// against "/d/files/". instance must be an NDKApplication.
		if (filePath.equals(filePath.endsWith("/") ? localDataPath + "/" : localDataPath))
			((NDKApplication) instance).copyInitFile();
	}

	/**
	 * Destroys the default MIDlet, ignoring a state-change refusal, then finishes the activity.
	 */
	public static void forceExitGame() {
		try {
			MIDlet.DEFAULT_MIDLET.doDestroyApp(true);
		} catch (MIDletStateChangeException ignore) {
		}
		context.finish();
	}

	/**
	 * The four sound methods are placeholders here: creation does nothing and playing returns 0.
	 */
	public void createSoundEffect(String name) {
	}

	public void createSoundEffect(int id) {
	}

	public int playSoundEffect(String name) {
		return 0;
	}

	public int playSoundEffect(int id) {
		return 0;
	}

	/**
	 * Both role coordinates return -1 in this class.
	 */
	public int getRoleX() {
		return -1;
	}

	public int getRoleY() {
		return -1;
	}

	public void startAPNS() {
	}

	public boolean isServiceRunning(String serviceclassName) {
		return false;
	}

	public void stopAPNS() {
	}

	protected boolean onKeyMenuDown() {
		return true;
	}

	protected boolean onKeyVolumeDown() {
		return false;
	}

	protected boolean onKeyVolumeUp() {
		return false;
	}

	public static void SendSMSMessage(String phonenum, String content) {
		try {
			// Both PendingIntents use request code 0 and no flags, and every text part is sent
			// with the same pair.
			String SENT_SMS_ACTION = "SENT_SMS_ACTION";
			Intent sentIntent = new Intent(SENT_SMS_ACTION);
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
					sentIntent, 0);
			// Each call registers two new receivers; each unregisters itself when its broadcast
			// arrives.
			context.registerReceiver(new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					// The result code is read but not used.
					getResultCode();
					NDKApplication.context.unregisterReceiver(this);
				}

			}, new IntentFilter(SENT_SMS_ACTION));
			String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
			Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
					deliverIntent, 0);
			context.registerReceiver(new BroadcastReceiver() {

				public void onReceive(Context context, Intent intent) {
					NDKApplication.context.unregisterReceiver(this);
				}

			}, new IntentFilter(DELIVERED_SMS_ACTION));
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> divideContents = smsManager
					.divideMessage(content);
			// divideMessage splits long text into parts; each receiver unregisters on its first
			// broadcast, so it sees only one part's result.
			for (String text : divideContents) {
				smsManager.sendTextMessage(phonenum, null, text, sentPI,
						deliverPI);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 with no active network, 1 when the active one is available and -2 when it is not.
	 */
	public static int checkConnectivity() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null)
			return -1;
		if (info.isAvailable()) {
			Log.i("\u901A\u77E5", "\u5F53\u524D\u7684\u7F51\u7EDC\u8FDE\u63A5\u53EF\u7528");
			return 1;
		} else {
			Log.i("\u901A\u77E5", "\u5F53\u524D\u7684\u7F51\u7EDC\u8FDE\u63A5\u4E0D\u53EF\u7528");
			return -2;
		}
	}

	/**
	 * Default logo animation and its minimum frame value, both passed to LogoView in postCreate.
	 */
	protected String getLogoAnimateName() {
		return "piplogo_512.ctn";
	}

	protected int getLogoMinFrame() {
		return 200;
	}

	protected void postDumpFile(final String projectname,
			final String verName, final String Channelcode, final int dumpVer) {
		(new Thread() {

			// Runs on its own thread, so postDumpFile returns before the upload. A missing
			// dumpFile.dat throws and is printed; an empty one means nothing is sent.
			public void run() {
				try {
					int mode = dumpVer;
					RandomAccessFile dumpDesc = new RandomAccessFile(
							mLocalDataPath + "/dumpFile.dat", "r");
					if (dumpDesc.length() > 0L) {
						// The descriptor holds an int address, a UTF dump name, then info bytes up
						// to the end.
						int dumpAddress = dumpDesc.readInt();
						String dumpName = dumpDesc.readUTF();
						int fileinfolen = (int) dumpDesc.length()
								- (int) dumpDesc.getFilePointer();
						byte fileinfo[] = new byte[fileinfolen];
						dumpDesc.read(fileinfo);
						// Both the descriptor and the .dmp file are deleted before upload, so a
						// failed post loses the dump.
						File rm = new File(mLocalDataPath + "/dumpFile.dat");
						rm.delete();
						RandomAccessFile file = new RandomAccessFile(
								mLocalDataPath + "/" + dumpName + ".dmp", "r");
						byte dumpfile[] = new byte[(int) file.length()];
						file.readFully(dumpfile);
						file.close();
						rm = new File(mLocalDataPath + "/" + dumpName + ".dmp");
						rm.delete();
						ByteArrayOutputStream m = new ByteArrayOutputStream();
						// Mode 2 writes the header strings raw without length prefixes and posts
						// to dumpupload_z; every other mode uses DataOutputStream framing and
						// dumpupload.
						if (mode == 2) {
							// "pipdump02" header followed by big-endian lengths written byte by byte
							m.write("pipdump02".getBytes());
							m.write(projectname.getBytes());
							m.write(verName.getBytes());
							m.write(Channelcode.getBytes());
							m.write(mSerial.getBytes());
							m.write(dumpName.getBytes());
							ByteArrayOutputStream zipped = new ByteArrayOutputStream();
							GZIPOutputStream compressor = new GZIPOutputStream(
									zipped);
							compressor.write(dumpfile);
							compressor.flush();
							compressor.close();
							dumpfile = zipped.toByteArray();
							int dumplen = dumpfile.length;
							// write(int) keeps only the low 8 bits, so these four calls give
							// big-endian bytes, e.g. 0x00012345 becomes 00 01 23 45.
							m.write(dumplen >> 24);
							m.write(dumplen >> 16);
							m.write(dumplen >> 8);
							m.write(dumplen);
							m.write(dumpfile);
							// The length includes the 4-byte address written next, e.g. 12 info
							// bytes give 16.
							dumplen = fileinfolen + 4;
							m.write(dumplen >> 24);
							m.write(dumplen >> 16);
							m.write(dumplen >> 8);
							m.write(dumplen);
							m.write(dumpAddress >> 24);
							m.write(dumpAddress >> 16);
							m.write(dumpAddress >> 8);
							m.write(dumpAddress);
							m.write(fileinfo);
							httpPost(breakpadServer + "dumpupload_z", m.toByteArray());
							m.close();
						} else {
							DataOutputStream out = new DataOutputStream(m);
							out.writeBytes("pipdump");
							// Mode 1 adds "01", mode 3 adds "03" and any other mode adds no suffix
							// after "pipdump".
							if (mode != 1) {
								if (mode == 3)
									out.writeBytes("03");
							} else {
								out.writeBytes("01");
							}
							out.writeUTF(projectname);
							out.writeUTF(verName);
							out.writeUTF(Channelcode);
							out.writeUTF(mSerial);
							out.writeUTF(dumpName);
							// Here only modes 3 and above are gzipped, since mode 2 took the other
							// branch.
							if (mode > 1) {
								ByteArrayOutputStream zipped = new ByteArrayOutputStream();
								GZIPOutputStream compressor = new GZIPOutputStream(
										zipped);
								compressor.write(dumpfile);
								compressor.flush();
								compressor.close();
								dumpfile = zipped.toByteArray();
							}
							out.writeInt(dumpfile.length);
							out.write(dumpfile);
							out.writeInt(fileinfolen + 4);
							out.writeInt(dumpAddress);
							out.write(fileinfo);
							out.flush();
							// The server's response is ignored.
							httpPost(breakpadServer + "dumpupload", m.toByteArray());
							Log.e("postDumpFile", projectname + " " + verName + " "
									+ Channelcode);
							out.close();
							m.close();
						}
					}
					dumpDesc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Uses the raw offset, which excludes daylight saving; UTC+8 gives 28800000 ms, so 28800.
	 */
	public static int getTimeZoneSeconds() {
		TimeZone timeZone = TimeZone.getDefault();
		int rawOffset = timeZone.getRawOffset();
		return rawOffset / 1000;
	}

}
