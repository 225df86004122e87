/*
 * Launches the game activity under Robolectric with a chosen Wi-Fi MAC and checks the serial
 * handed to the engine, both through NDKApplication.mSerial and at the end of the
 * gmaininitialization value. With a MAC the serial is built from it. Without one, a serial kept in
 * ficon.pip on external storage is reused, or a new 13-digit one is made and written there.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.MidpTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device serial the engine is given.
 */
@RunWith(MidpTestRunner.class)
public class SerialTest {

	/**
	 * The MAC must be on the activity's WifiManager before create(), because the serial is read
	 * during creation. The method returns what creation left in the static serial field.
	 */
	private static String launch(String mac) {
		ActivityController<XuanYuanActivity> controller = Robolectric.buildActivity(XuanYuanActivity.class);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		WifiManager wifi = (WifiManager) controller.get().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		controller.create();
		return NDKApplication.mSerial;
	}

	@Test
	public void aMacAddressWinsElseTheKeptSerialIsUsedOrANewOneKept() throws Exception {
		// Example: 00:1a:2b:3c:4d:5e gives 0123450ABCDE, and the init string ends with the
		// upper-cased MAC and then that serial.
		assertEquals("0123450ABCDE", launch("00:1a:2b:3c:4d:5e"));
		assertTrue(NDKMain.getGlobalValue("gmaininitialization").endsWith(",00:1A:2B:3C:4D:5E,0123450ABCDE"));

		// External storage has to be mounted for the serial file to be written and read back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = new File(Environment.getExternalStorageDirectory(), "ficon.pip");
		String fresh = launch(null);
		assertTrue(fresh, fresh.matches("[0-9]{13}"));
		assertEquals(fresh, new String(Files.readAllBytes(external.toPath()), StandardCharsets.UTF_8));
		// With no MAC the init string has an empty MAC field, hence the two commas before the
		// serial.
		assertTrue(NDKMain.getGlobalValue("gmaininitialization").endsWith(",," + fresh));

		// A value written into the file is used as it stands by the next launch without a MAC.
		// Once the file is deleted a new serial is made, so 4711 does not come back.
		Files.write(external.toPath(), "4711".getBytes(StandardCharsets.UTF_8));
		assertEquals("the kept serial is used again", "4711", launch(null));
		external.delete();
		assertNotEquals("4711", launch(null));
	}
}
