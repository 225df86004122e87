package com.tordetix.mango.mzcityex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tordetix.android.StandardActivity;
import com.tordetix.android.xuanyuan.R;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.test.ClasspathFiles;
import com.tordetix.test.LocalServer;
import com.tordetix.test.MidpTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A game built on MzcityApplicationParent: its config.txt, its one-time reports, its crash
 * dumps and its exit alert.
 */
@RunWith(MidpTestRunner.class)
public class MzcityApplicationParentTest {
	private File config;

	public static class SampleGame extends MzcityApplicationParent {
		public SampleGame(StandardActivity activity) {
			super(activity);
		}

		protected Class<R> getResourceClass() {
			return R.class;
		}
	}

	public static class SampleActivity extends StandardActivity {
		public SampleActivity() {
			application = new SampleGame(this);
		}

		SampleGame game() {
			return (SampleGame) application;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// a crash in a test thread must not end the test JVM
			assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@After
	public void removeConfig() {
		if (config != null)
			config.delete();
	}

	private static DataInputStream read(byte[] body) {
		return new DataInputStream(new ByteArrayInputStream(body));
	}

	private static byte[] gunzipNext(DataInputStream in) throws IOException {
		byte[] zipped = new byte[in.readInt()];
		in.readFully(zipped);
		return new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
	}

	@Test
	public void configReportsDumpsAndTheExitAlert() throws Exception {
		try (LocalServer server = new LocalServer()) {
			config = ClasspathFiles.write("config.txt", "# settings\r\nchannel=TEST01\r\ndumpUrl=" + server.url("/dump")
					+ "\r\nuserReportUrl=" + server.url("/report") + "\r\nchannel=LAST");
			ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class);
			File data = controller.get().getFilesDir();
			try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(data, "dumpFile.dat")))) {
				out.writeInt(77);
				out.writeUTF("crash1");
				out.write(new byte[] {5, 6});
			}
			Files.write(new File(data, "crash1.dat").toPath(), "native dump".getBytes(StandardCharsets.US_ASCII));

			SampleActivity activity = controller.create().start().resume().get();
			SampleGame game = activity.game();
			assertEquals("only lines ending in \\r count", "TEST01", game.channelCode);
			assertEquals(server.url("/dump"), game.dumpUrl);

			for (int i = 1; i <= 3; i++)
				server.await(i);
			String serial = NDKApplication.mSerial;
			int reports = 0;
			for (LocalServer.Request r : server.requests) {
				if (r.uri.startsWith("/report")) {
					reports++;
					assertTrue(r.uri, r.uri.matches("/report\\?game=12&action=-1[01]9&cid=" + serial
							+ "&version=6.0&model=Android&pmodel=.*&channel=TEST01"));
				} else {
					assertEquals("/dump", r.uri);
					DataInputStream in = read(r.body);
					assertEquals("pipdump03", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
					for (String s : new String[] {"mzcity", "6.0", "TEST01", serial, "crash1"})
						assertEquals(s, in.readUTF());
					assertEquals("native dump", new String(gunzipNext(in), StandardCharsets.US_ASCII));
					assertEquals(6, in.readInt());
					assertEquals(77, in.readInt());
					assertArrayEquals(new byte[] {5, 6}, in.readAllBytes());
				}
			}
			assertEquals(2, reports);
			assertFalse(new File(data, "dumpFile.dat").exists() || new File(data, "crash1.dat").exists());
			assertArrayEquals(new byte[] {-119, -109}, sorted(Files.readAllBytes(new File(data, "send_init_report.dat").toPath())));

			// a second launch reports nothing it reported before
			game.sendUserReport(-119, game.gameCode, game.channelCode);
			game.operate("SendUserReport", "5");
			assertTrue(server.await(4).uri.contains("&action=5&"));
			Thread.sleep(300);
			assertEquals(4, server.requests.size());

			game.sendjavadump(new IllegalStateException("boom"));
			LocalServer.Request dump = server.await(5);
			assertEquals("/dump_java", dump.uri);
			DataInputStream in = read(dump.body);
			assertEquals("pipdump03", new String(in.readNBytes(9), StandardCharsets.US_ASCII));
			for (String s : new String[] {"mzcity", "6.0", "TEST01", serial})
				assertEquals(s, in.readUTF());
			assertTrue(in.readUTF().startsWith("javadump"));
			String trace = new String(gunzipNext(in), StandardCharsets.UTF_8);
			assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom"));
			assertTrue(trace.endsWith("\n" + NDKApplication.getModel()));
			assertEquals("javaPrintStackTrace".length() + 4, in.readInt());
			assertEquals(0, in.readInt());
			assertEquals("javaPrintStackTrace", new String(in.readAllBytes(), StandardCharsets.US_ASCII));

			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(MZCityConst.CANCEL_BUTTON, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(activity.isFinishing());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			assertFalse("OK destroys the MIDlet", NDKMIDlet.running);
		}
	}

	private static byte[] sorted(byte[] b) {
		Arrays.sort(b);
		return b;
	}
}
