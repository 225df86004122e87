package com.tordetix.mango.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tordetix.android.Activity.XuanYuanActivity;
import com.tordetix.android.Platform;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Packaged files and the facts about the device the engine asks for.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DeviceFactsTest {

	@Test
	public void packageFilesLocalCopiesAndDeviceFacts() throws Exception {
		XuanYuanActivity activity = new GameHost().create();

		byte[] list;
		try (InputStream in = getClass().getResourceAsStream("/client.data")) {
			list = in.readAllBytes();
		}
		assertArrayEquals(list, NDKApplication.getPackageFileData("client.data"));
		assertNull(NDKApplication.getPackageFileData("missing.bin"));
		assertEquals(1, NDKApplication.existInPackage("client.data"));
		assertEquals(0, NDKApplication.existInPackage("missing.bin"));

		assertEquals("music\n", new String(Platform.findResource("bgm.mp3"), StandardCharsets.UTF_8));
		File local = new File(activity.getFilesDir(), "bgm.mp3");
		Files.write(local.toPath(), "local".getBytes(StandardCharsets.UTF_8));
		assertEquals("a local copy wins", "local", new String(Platform.findResource("bgm.mp3"), StandardCharsets.UTF_8));
		Files.write(local.toPath(), new byte[0]);
		assertEquals("an empty one does not", "music\n", new String(Platform.findResource("bgm.mp3"), StandardCharsets.UTF_8));

		String model = Build.MODEL + "-" + Build.VERSION.RELEASE + " " + Platform.getGLVersion();
		assertEquals(model, NDKApplication.getModel());
		assertEquals(model.replace(" ", "%20"), NDKApplication.getModelNospace());
		assertEquals("no preferred APN", "", NDKApplication.getCurrentApn());

		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(-1, NDKApplication.checkConnectivity());
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, NDKApplication.checkConnectivity());
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
		assertEquals(-2, NDKApplication.checkConnectivity());

		TimeZone before = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
			assertEquals(28800, NDKApplication.getTimeZoneSeconds());
		} finally {
			TimeZone.setDefault(before);
		}

		assertEquals(320, XuanYuanActivity.getSystemDPI());
		assertEquals(320, NDKCanvas.getSystemDPI());
		assertEquals(2f, NDKCanvas.getScaledDensity(), 0f);
	}
}
