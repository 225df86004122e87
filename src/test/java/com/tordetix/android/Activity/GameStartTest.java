/*
 * Follows start-up. create runs the engine's initialization with the files path and phone model
 * while the splash LogoView sits in the global layout. start then creates the engine at the
 * display size, replaces the splash with the canvas and calls initgl. Each frame after that
 * advances gmainloop by one.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.LogoView;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game starts from its launcher activity: splash, engine set-up, then the canvas on
 * screen and one engine step a frame.
 */
@RunWith(MidpTestRunner.class)
public class GameStartTest {

	@Test
	public void theSplashGivesWayToTheCanvasOnceTheEngineIsCreated() {
		GameHost host = new GameHost();
		host.create();
		String init = NDKMain.getGlobalValue("gmaininitialization");
		// The initialization string holds the files directory, an empty field, Android4 and 6.0,
		// in that order.
		assertTrue(init, init.contains(host.activity.getFilesDir().getAbsolutePath() + ",,Android4,6.0,"));
		assertEquals(NDKApplication.getModel(), NDKMain.getGlobalValue("phonemodel"));
		// Nothing is created before start, and NDKMain.ready stays false.
		assertNull("the engine waits for the splash", NDKMain.getGlobalValue("gmaincreate"));
		assertFalse(NDKMain.ready);
		assertSame(GlobalVar.GlobalLayout, LogoView.instance.getParent());

		host.start();

		assertTrue(NDKMain.ready);
		assertEquals(Platform.displayWidth + "," + Platform.displayHeight, NDKMain.getGlobalValue("gmaincreate"));
		assertTrue(Platform.displayWidth > 0);
		// At least 205 splash frames run before the engine is created.
		assertTrue(host.splashFrames >= 205);
		assertSame(NDKMIDlet.canvas, Display.getDisplay(NDKMIDlet.inst).getCurrent());
		assertTrue(host.canvasOnScreen());
		assertNull("the splash is gone", host.activity.findViewById(GlobalVar.GlobalLayout.getId()));
		assertEquals("", NDKMain.getGlobalValue("gmaininitgl"));

		// The count after this frame is the baseline, since frames may already have run.
		host.frame();
		int frames = Integer.parseInt(NDKMain.getGlobalValue("gmainloop"));
		host.frame();
		host.frame();
		assertEquals(frames + 2, Integer.parseInt(NDKMain.getGlobalValue("gmainloop")));
	}
}
