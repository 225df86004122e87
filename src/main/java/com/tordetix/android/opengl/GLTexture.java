/*
 * Wraps a bitmap as a GL texture that is created lazily: the first bind uploads the bitmap with
 * linear filtering and edge clamping, then frees the bitmap, and later binds only rebind the
 * stored id. destroy deletes the uploaded texture, and both paths keep
 * GLTextureManager.textureCounter in step.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTexture
{
	protected int width;
	protected int height;
	protected int textureID;
	protected Bitmap bitmap;
	protected boolean loaded;
	
	protected GLTexture()
	{
	}
	
	public GLTexture(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		loaded = false;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}

	public void destroy(GL10 gl)
	{
		// Skipped when nothing was uploaded or no GL is given, so the counter drops once per
		// upload.
		if (loaded && gl != null)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			int[] texID = new int[1];
			texID[0] = textureID;
			gl.glDeleteTextures(1, texID, 0);
			loaded = false;
			GLTextureManager.textureCounter--;
		}
	}
	
	public void bind(GL10 gl)
	{
		if (!loaded)
		{
			int[] texID = new int[1];
			gl.glGenTextures(1, texID, 0);
			textureID = texID[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels now live in the GL texture, so the bitmap's memory is released.
			bitmap.recycle();
			bitmap = null;
			
			loaded = true;
			GLTextureManager.textureCounter++;
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		}
	}
}
