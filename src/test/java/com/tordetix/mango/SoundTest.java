/*
 * Drives music players through the static SoundPlayerCallBack calls and sound effects through
 * SoundPoolCallBack, on Robolectric's media player and sound pool shadows. Players are made by
 * file name, started, then paused, resumed and stopped one at a time or all together, and
 * host.idle runs work posted to the main looper after each start. The effect test reads the pool's
 * shadow to see which file paths were actually played.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.tordetix.android.Platform;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.test.GameHost;
import com.tordetix.test.MidpTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Music players and sound effects the engine drives.
 */
@RunWith(MidpTestRunner.class)
public class SoundTest {

	/**
	 * Starts the named player at volume 100 with the given loop flag; the start must report true,
	 * and idling lets any posted start work finish.
	 */
	private static SoundPlayer playing(GameHost host, String name, boolean loop) {
		SoundPlayer player = SoundPlayerCallBack.createSoundPlayer(name);
		assertTrue(SoundPlayerCallBack.SoundPlay(player, 100, loop, 0, 0));
		host.idle();
		return player;
	}

	@Test
	public void aPlayerPlaysPausesResumesAndStopsAndFollowsTheVolumeRules() throws Exception {
		// Every source is given a length of 600000 ms, so no track ends while the test runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		GameHost host = new GameHost();
		host.create();
		SoundPlayer music = playing(host, "bgm.mp3", true);
		assertTrue(SoundPlayerCallBack.SoundIsPlaying(music));
		assertTrue(SoundPlayerCallBack.SoundIsLooping(music));
		assertTrue(SoundPlayerCallBack.SoundPause(music));
		assertFalse(SoundPlayerCallBack.SoundIsPlaying(music));
		assertTrue(SoundPlayerCallBack.SoundResume(music));
		assertTrue(SoundPlayerCallBack.SoundIsPlaying(music));
		assertTrue(SoundPlayerCallBack.SoundStopSync(music));
		assertFalse(SoundPlayerCallBack.SoundIsPlaying(music));

		int max = Platform.maxVolume;
		// The stream range is split into hundredths and rounded up by adding 99: with a maximum of
		// 15, 55 gives (825 + 99) / 100 = 9.
		assertEquals("a share of the stream's range, rounded up", (55 * max + 99) / 100, music.getRealVolume(55));
		// Integer division truncates toward zero, so with a maximum of 15, -10 gives -150 / 100 =
		// -1.
		assertEquals("a negative share is not rounded up", -10 * max / 100, music.getRealVolume(-10));
		// the game's role stands at (-1, -1): 50 pixels away the volume drops by 25
		music.setVolume(80, 29, 39);
		// (29, 39) lies 30 and 40 from (-1, -1), a distance of 50, so volume 80 drops to 55 and
		// the left volume is that share divided by the stream maximum.
		assertEquals("a share of the stream's volume", music.getRealVolume(55) / (float) max,
				shadowOf(music.mediaPlayer).getLeftVolume(), 0f);
		// (299, 399) is 500 pixels away, far enough that even volume 10 is brought to silence.
		music.setVolume(10, 299, 399);
		assertEquals("far away is silent", 0f, shadowOf(music.mediaPlayer).getLeftVolume(), 0f);

		SoundPlayer effect = playing(host, "a.mp3", false);
		// The music was stopped above, so it is restarted to have two sounds playing at the same
		// time for pauseAll.
		music.play(true);
		host.idle();
		SoundPlayer.pauseAll();
		assertFalse(music.isPlaying() || effect.isPlaying());
		assertTrue(SoundPlayer.allPaused);
		SoundPlayer.resumeAll();
		assertTrue(music.isPlaying() && effect.isPlaying());
		SoundPlayerCallBack.SoundStopAll();
		assertFalse(music.isPlaying() || effect.isPlaying());
	}

	@Test
	public void anEffectIsLoadedOncePlayedAndUnloaded() throws Exception {
		new GameHost().create();
		// The pool is a private static field, read by reflection to reach its shadow's record of
		// played paths.
		Field field = SoundPoolCallBack.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
		String path = new File(Platform.baseDir, "c.mp3").getPath();

		SoundPoolCallBack.createSoundEffect("c.mp3");
		int id = SoundPoolCallBack.getSoundPoolHash().get("c.mp3");
		SoundPoolCallBack.createSoundEffect("c.mp3");
		// Creating the same effect a second time keeps the first id and adds no entry.
		assertEquals("loaded once", id, (int) SoundPoolCallBack.getSoundPoolHash().get("c.mp3"));
		assertEquals(1, SoundPoolCallBack.getSoundPoolHash().size());

		assertEquals(1, SoundPoolCallBack.playSoundEffect("c.mp3"));
		assertTrue(pool.wasPathPlayed(path));
		// playSoundEffect returns 1 even for a name that was never loaded, but nothing is played
		// for it.
		assertEquals(1, SoundPoolCallBack.playSoundEffect("none.mp3"));
		assertFalse(pool.wasPathPlayed(new File(Platform.baseDir, "none.mp3").getPath()));

		assertTrue(SoundPoolCallBack.unLoadSoundEffect("c.mp3"));
		assertFalse(SoundPoolCallBack.getSoundPoolHash().containsKey("c.mp3"));
		// Clearing the record first means the check below sees only plays made after unloading.
		pool.clearPlayed();
		SoundPoolCallBack.playSoundEffect("c.mp3");
		assertFalse(pool.wasPathPlayed(path));
	}
}
