/*
 * Caches short sound effects in one shared SoundPool keyed by file name. createSoundEffect
 * extracts the named resource to a file with getFile and loads it, playSoundEffect plays a loaded
 * ID once, and unLoadSoundEffect frees it. These steps run inside runnables handed to
 * Platform.invoke. soundPoolHash gains an entry only when the load runnable runs, so a play before
 * that finds no ID and is silent.
 */
package com.tordetix.mango;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.tordetix.android.Platform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class SoundPoolCallBack
{
	/**
	 * 加载SoundPool的步骤： file -> get file -> soundPoolHash -> soundPool
	 */
	// 创建音效缓冲池
	private static SoundPool soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 5);
	public static HashMap<String,Integer> soundPoolHash = new HashMap<String,Integer>();
	// 创建某个指定音效名字的文件
	public static void createSoundEffect(final String aFileName)
	{
		try
		{
			if (soundPoolHash.containsKey(aFileName))
				return;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		Platform.invoke(new Runnable()
		{
			public void run()
			{
				File aFile = getFile(aFileName);
				if (aFile == null)
					return;
				try
				{
					// getFile is called again here, but the file now exists, so it is simply
					// returned. The load priority passed is 1.
					int aSound = soundPool.load(getFile(aFileName).getPath(), 1);
					soundPoolHash.put(aFileName, aSound);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	// 回收音效缓冲池里的文件  即从缓存中移除
	public static boolean unLoadSoundEffect(final String aFileName)
	{
		Platform.invoke(new Runnable()
		{
			public void run()
			{
				try
				{
					if (soundPoolHash.containsKey(aFileName))
					{
						soundPool.unload(soundPoolHash.get(aFileName));
						soundPoolHash.remove(aFileName);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		return true;
	}
	// 获取音效池
	public static HashMap<String,Integer> getSoundPoolHash()
	{
		return soundPoolHash;
	}
	public static int playSoundEffect(final String aFileName)
	{
		if (soundPoolHash == null)
			return -1;

		Platform.invoke(new Runnable()
		{
			public void run()
			{
				try
				{
					if (soundPoolHash.containsKey(aFileName))
					{
						int aSoundID = soundPoolHash.get(aFileName);
						// Plays at full left and right volume, priority 0, no loop and normal
						// rate. The returned 1 does not show whether a sound was found.
						soundPool.play(aSoundID, 1.0F, 1.0F, 0, 0, 1.0F);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		return 1;
	}
	// 将资源里的文件存储到files目录下
	public static File getFile(String aName)
	{
		File aFile = new File(Platform.baseDir, aName);
				// An existing file is returned as is. Otherwise the resource bytes are written
				// through openFileOutput, and a missing resource or failed write deletes the file
				// and returns null.
				if (aFile.exists() == false)
				{
					BufferedOutputStream aBufferedStream = null;
					FileOutputStream aOutputStream = null;
					try
					{
						aOutputStream = Platform.mainActivity.openFileOutput(aName,  Activity.MODE_PRIVATE);
						aBufferedStream = new BufferedOutputStream(aOutputStream);
						byte[] aBuffer = Platform.findResource(aName);
						if (aBuffer == null)
						{
							aFile.delete();
							return null;
						}
						aBufferedStream.write(aBuffer, 0, aBuffer.length);
						aBufferedStream.flush();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						aFile.delete();
						return null;
					}
					finally
					{
						try
						{
							if (aBufferedStream != null)
								aBufferedStream.close();
							if (aOutputStream != null)
								aOutputStream.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

		return aFile;
	}
}
