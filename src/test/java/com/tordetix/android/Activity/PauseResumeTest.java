/*
 * Drives the activity through pause and resume with music playing. Pausing clears
 * Platform.isActive, hides the canvas and stops the sound. Resuming with window focus shows the
 * same canvas again and restarts the music.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Platform;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.mango.SoundPlayerCallBack;
import com.tordetix.mango.ndk.NDKCanvas;
import com.tordetix.mango.ndk.NDKMIDlet;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Pausing the activity pauses the game and its music; resuming brings both back.
 */
@RunWith(MidpTestRunner.class)
public class PauseResumeTest {

	@Test
	public void pauseAndResumeReachTheCanvasAndTheSounds() {
		// Gives every media source a length of 600000 ms, ten minutes, so the looping music can
		// play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		GameHost host = new GameHost();
		host.start();
		NDKCanvas canvas = NDKMIDlet.canvas;
		SoundPlayer music = SoundPlayerCallBack.createSoundPlayer("bgm.mp3");
		assertTrue(SoundPlayerCallBack.SoundPlay(music, 80, true, 0, 0));
		host.idle();
		assertTrue(SoundPlayerCallBack.SoundIsPlaying(music));
		assertTrue(canvas.isShown());

		host.controller.pause();
		assertFalse(Platform.isActive);
		assertFalse("the game loop stops asking for frames", canvas.isShown());
		assertFalse(SoundPlayerCallBack.SoundIsPlaying(music));

		host.controller.resume();
		// Resume and regained focus come together, as on a device, before the checks.
		host.controller.windowFocusChanged(true);
		host.idle();
		assertTrue(canvas.isShown());
		assertSame("the running game goes on", canvas, NDKMIDlet.canvas);
		assertTrue(NDKMIDlet.running);
		assertTrue(SoundPlayerCallBack.SoundIsPlaying(music));
	}
}
