/*
 * Drives a GameActivity subclass through its life cycle with Robolectric, loading the MIDlet named
 * in a jad.properties file written onto the classpath. It checks that a resume during construction
 * makes no second MIDlet and that the screen receiver is registered once. It also covers how phone
 * calls set GameActivity.isActive, Back on a form firing its BACK command, and resource ids
 * resolved from dotted names.
 */
package com.tordetix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tordetix.android.lcdui.Toolkit;
import com.tordetix.android.xuanyuan.R;
import com.tordetix.test.ClasspathFiles;
import com.tordetix.test.MidpTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * GameActivity as a game built on it uses it: its MIDlet named in jad.properties, Back on a
 * form, and resource ids by name.
 */
@RunWith(MidpTestRunner.class)
public class GameActivityTest {
	/**
	 * The jad each test writes; removeJad deletes it after each test so the next test starts
	 * without it.
	 */
	private File jad;

	/**
	 * The MIDlet the jad names. The activity builds the instance itself, so its static fields are
	 * how it reports back to the tests.
	 */
	public static class SampleMidlet extends MIDlet {
		/**
		 * Set last in startApp and polled from the test thread by awaitMidlet, hence volatile; it
		 * is reset to null after each test.
		 */
		static volatile SampleMidlet started;
		/**
		 * When set, the constructor blocks until the latch is counted down, holding the MIDlet
		 * mid-construction while the test resumes again.
		 */
		static CountDownLatch gate;
		/**
		 * Counts constructor calls; the first test sets it to 0 before use.
		 */
		static AtomicInteger made = new AtomicInteger();
		static Object activitySeen;
		static Toolkit toolkitSeen;
		final Form settings = new Form("settings");
		Command chosen;

		public SampleMidlet() throws InterruptedException {
			made.incrementAndGet();
			if (gate != null)
				gate.await();
			// Records the DEFAULT_ACTIVITY and DEFAULT_TOOLKIT seen during construction, which the
			// second test expects to be the activity itself.
			activitySeen = DEFAULT_ACTIVITY;
			toolkitSeen = DEFAULT_TOOLKIT;
		}

		/**
		 * Shows a form with an OK and a BACK command, and the listener stores whichever command
		 * fires. started is set last, so a waiting test finds the form already current.
		 */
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

	/**
	 * A subclass with inert hooks: it counts the Back presses the activity passes on and the
	 * screen-state changes it reports, and exposes createMIDlet through create().
	 */
	public static class SampleGameActivity extends GameActivity {
		int backPresses;
		int screenEvents;

		public MIDlet create() {
			return createMIDlet();
		}

		protected boolean onKeyVolumeUp() { return false; }
		protected boolean onKeyVolumeDown() { return false; }
		protected boolean onKeyMenuDown() { return false; }
		/**
		 * Returns true to claim the key. It is reached only when the current display does not take
		 * Back itself.
		 */
		protected boolean onKeyBackDown() { backPresses++; return true; }
		/**
		 * getResourceId looks for the nested class named before the dot inside this class.
		 */
		protected Class<?> getLayoutClass() { return R.class; }
		public byte[] findResource(String name) { return null; }
		public int playSoundEffect(int id) { return 0; }
		public void createSoundEffect(int id) { }
		public void startAPNS() { }
		public void stopAPNS() { }
		public boolean isServiceRunning(String className) { return false; }
		protected void activeStateChanged(boolean state) { screenEvents++; }
		public int getRoleX() { return 0; }
		public int getRoleY() { return 0; }
	}

	@After
	public void removeJad() {
		if (jad != null)
			jad.delete();
		SampleMidlet.started = null;
	}

	/**
	 * Polls every 20 ms, for up to ten seconds, for startApp to finish, then runs the main
	 * looper's pending tasks. On timeout it returns without failing, so the asserts after it fail
	 * instead.
	 */
	private static void awaitMidlet() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (SampleMidlet.started == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void resumingAgainKeepsOneMidletAndOneScreenReceiverAndACallInTheBackgroundWakesNothing() throws Exception {
		jad = ClasspathFiles.write("jad.properties", "MIDlet-Class=" + SampleMidlet.class.getName() + "\n");
		SampleMidlet.made.set(0);
		SampleMidlet.gate = new CountDownLatch(1);
		ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class);
		// The second resume happens while the latch still blocks the constructor, so it meets a
		// MIDlet that is still being made.
		SampleGameActivity activity = controller.create().start().resume().pause().resume().get();
		SampleMidlet.gate.countDown();
		awaitMidlet();
		// The extra 200 ms would give a second construction, had one started, time to be counted.
		Thread.sleep(200);
		assertEquals("a resume while the MIDlet is made makes no second one", 1, SampleMidlet.made.get());

		// Two resumes and one SCREEN_OFF broadcast: a single activeStateChanged call shows that
		// only one receiver was registered.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("one receiver after two resumes", 1, activity.screenEvents);

		ShadowTelephonyManager phone = Shadows.shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// While the game is visible and focused, a ringing-then-idle call sets isActive back to
		// true. After focus loss, pause and stop, the same call leaves it false.
		controller.visible().windowFocusChanged(true);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue("a call over the game gives it back", GameActivity.isActive);
		controller.windowFocusChanged(false).pause().stop();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse("a call ending while the game is stopped leaves it inactive", GameActivity.isActive);
	}

	@Test
	public void theJadsMidletStartsOnResumeAndBackOnAFormFiresItsReturnCommand() throws Exception {
		// The MIDlet-Name line is checked later as a system property.
		jad = ClasspathFiles.write("jad.properties", "MIDlet-Class=" + SampleMidlet.class.getName() + "\nMIDlet-Name=Sample\n");
		ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class);
		SampleGameActivity activity = controller.create().start().resume().get();
		awaitMidlet();
		SampleMidlet midlet = SampleMidlet.started;
		assertSame(midlet, activity.getMIDlet());
		assertSame(activity, SampleMidlet.activitySeen);
		assertSame(activity, SampleMidlet.toolkitSeen);
		assertEquals("Sample", System.getProperty("MIDlet-Name"));
		assertSame(midlet.settings, activity.curDisplay);

		// Back on the form fires the BACK command rather than OK, sets formBackAction and skips
		// onKeyBackDown. With no current display it reaches onKeyBackDown instead.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("返回菜单", midlet.chosen.getLabel());
		assertTrue(activity.formBackAction);
		assertEquals(0, activity.backPresses);
		activity.setCurrentDisplay(null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, activity.backPresses);

		// create() with a jad lacking MIDlet-Class fails, naming the class as null; with no jad at
		// all it fails on loading the file.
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
		// In layout.textviewcontent, the part before the dot names the nested class of R and the
		// rest names the field. Each wrong name below throws a RuntimeException whose message
		// tells which lookup failed.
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
