package com.tordetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.tordetix.android.lcdui.Toolkit;
import com.tordetix.android.xuanyuan.R;
import com.tordetix.test.ClasspathFiles;
import com.tordetix.test.MidpTestRunner;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * L1: GameActivity as a game built on it uses it: its MIDlet named in jad.properties, Back on a
 * form, and resource ids by name.
 */
@RunWith(MidpTestRunner.class)
public class GameActivityTest {
	private File jad;

	public static class SampleMidlet extends MIDlet {
		static volatile SampleMidlet started;
		static Object activitySeen;
		static Toolkit toolkitSeen;
		final Form settings = new Form("settings");
		Command chosen;

		public SampleMidlet() {
			activitySeen = DEFAULT_ACTIVITY;
			toolkitSeen = DEFAULT_TOOLKIT;
		}

		protected void startApp() {
			settings.addCommand(new Command("OK", Command.OK, 0));
			settings.addCommand(new Command("返回菜单", Command.BACK, 0));
			settings.setCommandListener((Command c, Displayable d) -> chosen = c);
			Display.getDisplay(this).setCurrent(settings);
			started = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	public static class SampleGameActivity extends GameActivity {
		int backPresses;

		public MIDlet create() {
			return createMIDlet();
		}

		protected boolean onKeyVolumeUp() { return false; }
		protected boolean onKeyVolumeDown() { return false; }
		protected boolean onKeyMenuDown() { return false; }
		protected boolean onKeyBackDown() { backPresses++; return true; }
		protected Class<?> getLayoutClass() { return R.class; }
		public byte[] findResource(String name) { return null; }
		public int playSoundEffect(int id) { return 0; }
		public void createSoundEffect(int id) { }
		public void startAPNS() { }
		public void stopAPNS() { }
		public boolean isServiceRunning(String className) { return false; }
		protected void activeStateChanged(boolean state) { }
		public int getRoleX() { return 0; }
		public int getRoleY() { return 0; }
	}

	@After
	public void removeJad() {
		if (jad != null)
			jad.delete();
	}

	@Test
	public void theJadsMidletStartsOnResumeAndBackOnAFormFiresItsReturnCommand() throws Exception {
		jad = ClasspathFiles.write("jad.properties", "MIDlet-Class=" + SampleMidlet.class.getName() + "\nMIDlet-Name=Sample\n");
		ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class);
		SampleGameActivity activity = controller.create().start().resume().get();
		long end = System.currentTimeMillis() + 10000;
		while (SampleMidlet.started == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		SampleMidlet midlet = SampleMidlet.started;
		assertSame(midlet, activity.getMIDlet());
		assertSame(activity, SampleMidlet.activitySeen);
		assertSame(activity, SampleMidlet.toolkitSeen);
		assertEquals("Sample", System.getProperty("MIDlet-Name"));
		assertSame(midlet.settings, activity.curDisplay);

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("返回菜单", midlet.chosen.getLabel());
		assertTrue(activity.formBackAction);
		assertEquals(0, activity.backPresses);
		activity.setCurrentDisplay(null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, activity.backPresses);

		jad = ClasspathFiles.write("jad.properties", "MIDlet-Name=Nameless\n");
		try {
			activity.create();
			fail("a jad without MIDlet-Class starts nothing");
		} catch (RuntimeException e) {
			assertEquals("unable to load class null", e.getMessage());
		}
		jad.delete();
		try {
			activity.create();
			fail("without a jad nothing starts");
		} catch (RuntimeException e) {
			assertEquals("error loading jad.properties", e.getMessage());
		}
	}

	@Test
	public void resourceIdsAreFoundByDottedNames() {
		SampleGameActivity activity = Robolectric.buildActivity(SampleGameActivity.class).get();
		assertEquals(R.layout.textviewcontent, activity.getResourceId("layout.textviewcontent"));
		String[][] wrong = {
				{"colour.red", "no class colour.red(colour) in " + R.class.getName()},
				{"layout.none", "no field none in " + R.layout.class.getName()},
				{".", "no resource ."},
		};
		for (String[] w : wrong) {
			try {
				activity.getResourceId(w[0]);
				fail(w[0]);
			} catch (RuntimeException e) {
				assertEquals(w[1], e.getMessage());
			}
		}
	}
}
