/*
 * Keeps named pools of shared mutable textures into which image bitmaps are packed, plus a
 * per-size font texture cache and a list of spare textures. registerDynamicImage places an image
 * in a pool texture and remembers that texture and its areas by name; unregistering releases the
 * areas and may move an emptied texture to the spare list, which createMutableTexture draws from
 * first. When Canvas.useSystemGLSurfaceView is set, each image's bitmaps are also written to a
 * file so onContextChanged can refill textures on a new GL context. All state is static, and init
 * must run first because dynamicPool is null until then.
 */
package com.tordetix.android.opengl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;

public class GLTextureManager
{
	public static final int FONT_TEXTURE_WIDTH = 1024;
	public static final int FONT_TEXTURE_HEIGHT = 1024;
	public static final int IMAGE_TEXTURE_WIDTH = 1024;
	public static final int IMAGE_TEXTURE_HEIGHT = 1024;
	/**
	 * Last GL given to update or onContextChanged; the clear paths destroy textures on it outside
	 * a draw call.
	 */
	protected static GL10 latestGL = null;
	protected static Map<String, DynamicTexturePool> dynamicPool;
	protected static File cacheDir;
	/**
	 * Pool names whose textures get smooth scaling turned off, applied only when a texture is
	 * added to the pool, so textures already there keep their setting.
	 */
	protected static Set<String> nonSmoothPools = new HashSet<String>();
	protected static Map<Integer, GLFontTexture> fontTextureCache = new HashMap<Integer, GLFontTexture>();
	/**
	 * Spare textures taken out of pools; createMutableTexture reuses one whose width and height
	 * match exactly before allocating a new one.
	 */
	protected static List<GLMutableTexture> recycledTexture = new ArrayList<GLMutableTexture>();
	/**
	 * Raised by GLTexture.bind on upload and lowered by destroy.
	 */
	public static int textureCounter = 0;
	public static float fontScale = 1.0f;
	
	protected static class DynamicTexturePool
	{
		protected String name;
		protected List<GLMutableTexture> pool = new ArrayList<GLMutableTexture>();
		/**
		 * Index in pool of the texture tried first; -1 while the pool is empty.
		 */
		protected int head = -1;
		protected Map<String, GLMutableTexture> imageToTextureMap = new HashMap<String, GLMutableTexture>();
		protected Map<String, int[][]> imageToAreasMap = new HashMap<String, int[][]>();
		protected int textureWidth = IMAGE_TEXTURE_WIDTH;
		protected int textureHeight = IMAGE_TEXTURE_HEIGHT;
		
		public GLTexture registerImage(String imageName, GLBitmap[] bitmaps, int[][] areas)
		{
			// Registering a name again first frees its old areas, so one image never occupies two
			// places.
			if (imageToTextureMap.containsKey(imageName))
			{
				unregisterImage(imageName);
			}

			if (head == -1)
			{
				pool.add(createMutableTexture(textureWidth, textureHeight));
				if (nonSmoothPools.contains(name))
					pool.get(pool.size() - 1).setSmoothScale(false);
				head = 0;
			}

			GLMutableTexture textureToAdd = pool.get(head);
			if (textureToAdd.addImage(bitmaps, areas))
			{
				imageToTextureMap.put(imageName, textureToAdd);
				imageToAreasMap.put(imageName, areas);
				if (Canvas.useSystemGLSurfaceView)
					saveTextureToCache(imageName, bitmaps);
				return textureToAdd;
			}

			// The head texture has no room, so the rest of the pool is walked round-robin: with
			// size 3 and head 1 it tries 2, then 0. With one texture the walk is empty, since 1 %
			// 1 is 0. A texture that fits becomes head.
			int nextIdx = head + 1;
			nextIdx %= pool.size();

			while (nextIdx != head)
			{
				// try to add to the texture
				textureToAdd = pool.get(nextIdx);
				if (textureToAdd.addImage(bitmaps, areas))
				{
					imageToTextureMap.put(imageName, textureToAdd);
					imageToAreasMap.put(imageName, areas);
					head = nextIdx;
					if (Canvas.useSystemGLSurfaceView)
						saveTextureToCache(imageName, bitmaps);
					return textureToAdd;
				}
				else
				{
					nextIdx++;
					nextIdx %= pool.size();
				}
			}

			// create a new texture in the pool
			textureToAdd = createMutableTexture(textureWidth, textureHeight);
			// No texture had room, so a fresh or recycled one is appended and becomes head; if it
			// still rejects the image, the call throws.
			pool.add(textureToAdd);
			if (nonSmoothPools.contains(name))
				pool.get(pool.size() - 1).setSmoothScale(false);
			if (textureToAdd.addImage(bitmaps, areas))
			{
				imageToTextureMap.put(imageName, textureToAdd);
				imageToAreasMap.put(imageName, areas);
				head = pool.size() - 1;
				if (Canvas.useSystemGLSurfaceView)
					saveTextureToCache(imageName, bitmaps);
				return textureToAdd;
			}
			else
			{
				String errMsg = "Image file is too large.";
				throw new IllegalArgumentException(errMsg);
			}
		}

		public void unregisterImage(String imageName)
		{
			// remove tracking of the bitmap
			GLMutableTexture textureToRemove = imageToTextureMap.remove(imageName);
			if (textureToRemove == null)
				return;

			int[][] areas = imageToAreasMap.remove(imageName);
			textureToRemove.releaseAreas(areas);
			if (Canvas.useSystemGLSurfaceView)
				deleteTextureFromCache(imageName);
			// An emptied texture leaves for the spare list unless it is head. Head resets to 0
			// because removal shifts indexes; the head texture is never removed, so index 0 still
			// exists.
			if (textureToRemove.isEmpty() && textureToRemove != pool.get(head))
			{
				recycledTexture.add(textureToRemove);
				pool.remove(textureToRemove);
				head = 0;
			}
		}

		/**
		 * With release, textures are destroyed on latestGL; otherwise they are reinitialised and
		 * moved to the spare list. Either way the pool empties, head returns to -1 and the cache
		 * files of its images are deleted.
		 */
		public void clear(boolean release)
		{
			for (int i = 0; i < pool.size(); i++)
			{
				if (release)
					pool.get(i).destroy(latestGL);
				else
				{
					pool.get(i).reinit();
					recycledTexture.add(pool.get(i));
				}
			}
			pool.clear();
			head = -1;

			if (Canvas.useSystemGLSurfaceView)
			{
				for (String key : imageToTextureMap.keySet())
				{
					deleteTextureFromCache(key);
				}
			}
			imageToTextureMap.clear();
			imageToAreasMap.clear();
		}

		/**
		 * Reloads every texture for the new context, then refills each registered image from its
		 * cache file with its stored areas and binds it on gl; images whose file cannot be read
		 * are skipped.
		 */
		public void onContextChanged(GL10 gl)
		{
			for (int i = 0; i < pool.size(); i++)
			{
				pool.get(i).reload();
			}

			for (String key : imageToTextureMap.keySet())
			{
				GLBitmap[] bitmaps = loadTextureFromCache(key);
				if (bitmaps == null)
					continue;
				int[][] areas = imageToAreasMap.get(key);
				GLMutableTexture texture = imageToTextureMap.get(key);
				texture.reloadImages(bitmaps, areas);
				texture.bind(gl);
			}
		}

		public void applyAll(GL10 gl)
		{
			for (int i = 0; i < pool.size(); i++)
			{
				pool.get(i).bind(gl);
			}
		}
	}

	protected static GLMutableTexture createMutableTexture(int width, int height)
	{
		for (int i = 0; i < recycledTexture.size(); i++)
		{
			GLMutableTexture texture = recycledTexture.get(i);
			if (texture.getWidth() == width && texture.getHeight() == height)
			{
				recycledTexture.remove(i);
				return texture;
			}
		}
		return new GLMutableTexture(width, height);
	}
	
	public static void init(Context context)
	{
		dynamicPool = new HashMap<String, DynamicTexturePool>();
		cacheDir = context.getFilesDir();
	}
	
	/**
	 * Records gl and binds every pool texture; a null gl is only recorded.
	 */
	public static void update(GL10 gl)
	{
		latestGL = gl;
		if (gl != null)
			for (DynamicTexturePool pool : dynamicPool.values())
			{
				pool.applyAll(gl);
			}
	}
	
	/**
	 * Destroys every pool, font and spare texture on latestGL; pools are destroyed rather than
	 * recycled, and sizes set by setTextureSize are lost with them.
	 */
	public static void clear()
	{
		for (DynamicTexturePool pool : dynamicPool.values())
		{
			pool.clear(true);
		}
		dynamicPool = new HashMap<String, GLTextureManager.DynamicTexturePool>();
		
		for (GLFontTexture font : fontTextureCache.values())
		{
			font.destroy(latestGL);
		}
		fontTextureCache.clear();
		
		for (GLMutableTexture texture : recycledTexture)
		{
			texture.destroy(latestGL);
		}
		recycledTexture.clear();
	}
	
	public static void onContextChanged(GL10 gl)
	{
		latestGL = gl;
		for (DynamicTexturePool pool : dynamicPool.values())
		{
			pool.onContextChanged(gl);
		}
		
		// Fonts are destroyed with a null GL and spare textures simply dropped, so the next
		// registerFont builds a font texture again.
		for (GLFontTexture font : fontTextureCache.values())
		{
			font.destroy(null);
		}
		fontTextureCache.clear();
		recycledTexture.clear();
	}
	
	/**
	 * Creates the pool if needed; the size applies to textures made afterwards, not to ones
	 * already in it.
	 */
	public static void setTextureSize(String poolName, int width, int height)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool == null)
		{
			pool = new DynamicTexturePool();
			pool.name = poolName;
			dynamicPool.put(poolName, pool);
		}
		
		pool.textureWidth = width;
		pool.textureHeight = height;
	}
	
	public static GLTexture registerDynamicImage(String poolName, String imageName, GLBitmap[] bitmaps, int[][] areas)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool == null)
		{
			pool = new DynamicTexturePool();
			pool.name = poolName;
			dynamicPool.put(poolName, pool);
		}
		return pool.registerImage(imageName, bitmaps, areas);
	}
	
	public static boolean isRegisteredImage(String poolName, String imageName)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool == null)
			return false;
		else
			return pool.imageToTextureMap.containsKey(imageName);
	}
	
	/**
	 * These lookups return false or null for an unknown pool or image and never create a pool.
	 */
	public static GLTexture getRegisteredTexture(String poolName, String imageName)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool == null)
			return null;
		else
			return pool.imageToTextureMap.get(imageName);
	}
	
	public static int[][] getRegisteredPos(String poolName, String imageName)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool == null)
			return null;
		else
			return pool.imageToAreasMap.get(imageName);
	}
	
	public static void unregisterDynamicImage(String poolName, String imageName)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool != null)
		{
			pool.unregisterImage(imageName);
		}
	}
	
	public static void setNonSmoothPool(String poolName, boolean smooth)
	{
		if (smooth)
			nonSmoothPools.remove(poolName);
		else
			nonSmoothPools.add(poolName);
	}
	
	public static void clearDynamicPool(String poolName)
	{
		DynamicTexturePool pool = dynamicPool.get(poolName);
		if (pool != null)
		{
			pool.clear(false);
		}
	}
	
	/**
	 * Cached by size alone: a second call with size 16 returns the first texture whatever the
	 * typeface. Sizes up to 16 get 512 by 512, larger ones 1024 by 1024; fontScale is read only at
	 * creation.
	 */
	public static GLFontTexture registerFont(Typeface typeface, int size)
	{
		if (fontTextureCache.containsKey(size))
			return fontTextureCache.get(size);
		
		int matchedTextureSize = FONT_TEXTURE_WIDTH;
		if (size <= 16)
			matchedTextureSize = FONT_TEXTURE_WIDTH / 2;
		GLFontTexture fontTexture = new GLFontTexture(typeface, size, 
				matchedTextureSize, matchedTextureSize, fontScale);
		
		fontTextureCache.put(size, fontTexture);
		return fontTexture;
	}
	
	protected static void saveTextureToCache(String imageName, GLBitmap[] bitmaps)
	{
		try
		{
			// File layout is the bitmap count as an int, then each bitmap's own save output, which
			// loadTextureFromCache reads back in the same order. Any error is printed and ignored.
			File texCacheFile = new File(cacheDir, imageName + ".cache");
			FileOutputStream fos = new FileOutputStream(texCacheFile);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos, 8 * 1024));
			dos.writeInt(bitmaps.length);
			for (int i = 0; i < bitmaps.length; i++)
			{
				bitmaps[i].save(dos);
			}
			dos.flush();
			dos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected static void deleteTextureFromCache(String imageName)
	{
		File texCacheFile = new File(cacheDir, imageName + ".cache");
		texCacheFile.delete();
	}
	
	/**
	 * Returns null on any failure, such as a missing file, which the pool treats as nothing to
	 * reload.
	 */
	protected static GLBitmap[] loadTextureFromCache(String imageName)
	{
		try
		{
			File texCacheFile = new File(cacheDir, imageName + ".cache");
			FileInputStream fis = new FileInputStream(texCacheFile);
			DataInputStream dis = new DataInputStream(new BufferedInputStream(fis, 8 * 1024));
			
			int size = dis.readInt();
			GLBitmap[] result = new GLBitmap[size];
			for (int i = 0; i < size; i++)
			{
				result[i] = GLBitmap.load(dis);
			}
			dis.close();
			
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lists pools, fonts, live textures, spare textures and native heap bytes allocated, in that
	 * order.
	 */
	public static String getReport()
	{
		String report = "p: " + dynamicPool.size() + ", f: " + fontTextureCache.size()+ 
				", t: " + textureCounter + ", c:" + recycledTexture.size() +
				", m: " + Debug.getNativeHeapAllocatedSize();
		return report;
	}
}
