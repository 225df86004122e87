/*
 * Static wrappers that forward each call to a SoundPlayer and catch every Throwable. A failing or
 * null player makes them print the trace and return false, 0 or nothing instead of throwing.
 * Stopping comes as SoundStop, which calls stopAsync, and SoundStopSync, which calls stop. Both
 * resume methods call playSync with the player's current looping flag.
 */
package com.tordetix.mango;

import com.tordetix.android.media.SoundPlayer;

public class SoundPlayerCallBack
{
	// 创建全局音效播放器
	public static SoundPlayer createSoundPlayer(String aFileName)
	{
		// Returns null if construction throws, so a caller must check the result before passing it
		// to the other methods here.
		SoundPlayer aPlayer = null;
		try
		{
			aPlayer = new SoundPlayer(aFileName);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aPlayer;
	}

	public static SoundPlayer createSoundPlayer2(String aFileName)
	{
		SoundPlayer aPlayer = null;
		try
		{
			aPlayer = new SoundPlayer(aFileName, 2);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aPlayer;
	}
	// 设置Volume后播放,isLooping表示是否循环播放
	public static boolean SoundPlay(SoundPlayer aPlayer,int aVolume, boolean isLooping,int aPredelay,int aTimes)
	{
		// Sets the volume, then plays; the result is true only when both calls return normally.
		boolean aResult = false;
		try
		{
			aPlayer.setVolume(aVolume);
			aPlayer.play(isLooping);
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}

	// 设置音效播放器的音量
	public static void SoundSetVolume(SoundPlayer aPlayer,int aVolume, int aPredelay,int aTimes,int aInterval)
	{
		try
		{
			aPlayer.setVolume(aVolume);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	// 暂停全局音效播放器
	public static boolean SoundPause(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			aPlayer.pause();
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}
	// 恢复全局音效播放器
	public static boolean SoundResume(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			// Resumes through playSync with the looping flag read back from the player, so a
			// looping sound keeps looping.
			aPlayer.playSync(aPlayer.isLooping());
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}
	// 停止全局音效播放器
	public static boolean SoundStop(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			// Returns true as soon as stopAsync returns, whether or not the sound has stopped yet.
			aPlayer.stopAsync();
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}

	public static int SoundGetVolume(SoundPlayer aPlayer)
	{
		// A result of 0 means either a real volume of 0 or a failed call; the two cannot be told
		// apart.
		int aVolume = 0;
		try
		{
			aVolume = aPlayer.getVolume();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aVolume;
	}
	// 关闭全局音效播放器
	public static void SoundClose(SoundPlayer aPlayer)
	{
		try
		{
			aPlayer.close();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public static boolean SoundIsLooping(SoundPlayer aPlayer)
	{
		boolean aLoop = false;
		try
		{
			aLoop = aPlayer.isLooping();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aLoop;
	}

	public static boolean SoundIsPlaying(SoundPlayer aPlayer)
	{
		boolean aPlaying = false;
		try
		{
			aPlaying = aPlayer.isPlaying();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aPlaying;
	}

	public static void SoundReset(SoundPlayer aPlayer)
	{
		try
		{
			aPlayer.reset();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public static void SoundSeekTo(SoundPlayer aPlayer, int aValue)
	{
		try
		{
			aPlayer.seekTo(aValue);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public static int SoundGetCurrentPosition(SoundPlayer aPlayer)
	{
		int aPosition = 0;
		try
		{
			aPosition = aPlayer.getCurrentPosition();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aPosition;
	}

	public static int SoundGetDuration(SoundPlayer aPlayer)
	{
		int aDuration = 0;
		try
		{
			aDuration = aPlayer.getDuration();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aDuration;
	}

	public static void SoundStopAll()
	{
		try
		{
			// A static call on SoundPlayer that does not depend on any one player.
			SoundPlayer.stopAll();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	public static boolean SoundPlaySync(SoundPlayer aPlayer,
                                        int aVolume, boolean aLooping, int aPredelay, int aTimes)
	{
		// A failed setVolume is ignored and playback is still tried. An IllegalStateException from
		// playSync still counts as success, while any other Throwable gives false.
		boolean aResult = false;
		try
		{
			aPlayer.setVolume(aVolume);
		}
		catch(Throwable e)
		{
			
		}
		try
		{
			aPlayer.playSync(aLooping);
			aResult = true;
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			aResult = false;
		}
		return aResult;
	}

	public static boolean SoundStopSync(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			aPlayer.stop();
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}

	public static boolean SoundResumeSync(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			aPlayer.playSync(aPlayer.isLooping());
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}

	public static boolean SoundPauseSync(SoundPlayer aPlayer)
	{
		boolean aResult = false;
		try
		{
			aPlayer.pause();
			aResult = true;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return aResult;
	}
}
