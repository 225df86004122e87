/*
 * Holds an image as an Android Bitmap with its encoded bytes, an int pixel array, or a direct byte
 * buffer, and uploads it into the bound 2D texture at an offset. load and save use a tag byte: 0
 * then the encoded bytes, else width, height, byte count and RGBA bytes. Int pixels have red and
 * blue swapped so that save's low-byte-first output reads R, G, B, A.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLBitmap {

	protected Bitmap bitmap;

	protected int width;
	protected int height;

	protected int[] pixels;
	protected ByteBuffer buffer;

	protected byte[] rawData;
	protected boolean autoRelease;
	
	/**
	 * Copies the bitmap's pixels and leaves the bitmap field null, so this object uploads and
	 * saves through the int pixel path.
	 */
	public GLBitmap(Bitmap bitmap) {
		pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		convertARGB2ABGR();
	}
	
	public void convertARGB2ABGR() {
		for (int i = pixels.length - 1;i >= 0;i--) {
			// Swaps bits 0-7 with bits 16-23 and keeps alpha and green, e.g. 0xFF112233 becomes
			// 0xFF332211; running it twice restores the input.
			pixels[i] = (pixels[i] & 0xff00ff00) | ((pixels[i] & 0xff) << 16) | ((pixels[i] & 0xff0000) >> 16);
		}			
	}
	
	public GLBitmap(Bitmap bitmap, byte[] rawData) {
		this(bitmap, rawData, false);
	}
	
	/**
	 * save writes rawData back out, and autoRelease recycles the bitmap after its first upload.
	 */
	public GLBitmap(Bitmap bitmap, byte[] rawData, boolean autoRelease) {
		this.bitmap = bitmap;
		this.rawData = rawData;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.autoRelease = autoRelease;
	}

	public GLBitmap(int []pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	public GLBitmap(byte []pixels, int width, int height) {
		this.buffer = ByteBuffer.allocateDirect(pixels.length);
		this.buffer.put(pixels);
		this.buffer.position(0);
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	public Buffer getBuffer() {
		if (buffer != null) {
			return this.buffer;
		} else {
			return IntBuffer.wrap(pixels);
		}
	}
	
	/**
	 * The target texture must already be bound and at least px+width by py+height in size. The
	 * bitmap and int pixels are dropped after upload, so a later call or save only sees the byte
	 * buffer.
	 */
	public void loadToHardware(GL10 gl, int px, int py) {
		if (bitmap != null) {
			if (bitmap.getConfig() == Bitmap.Config.ARGB_8888)
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
			else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444)
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_SHORT_4_4_4_4);
			else if (bitmap.getConfig() == Bitmap.Config.RGB_565)
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, bitmap, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5);
			else
				GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, bitmap);
			if (autoRelease) bitmap.recycle();
			bitmap = null;
		} else if (pixels != null) {
			gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		} else {
			gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, px, py, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		}
		pixels = null;
	}

	// add one pixel border and one scan line wide border
	public void addBorder() {
		if (pixels == null) throw new IllegalArgumentException();
		int []newR = new int[(width + 2) * (height + 2)];
		for (int i = 0;i < height;i++) {
			// Each source row shifts one row down and one column right; with width 2, row 0 starts
			// at index 5.
			System.arraycopy(pixels, i * width, newR, (i + 1) * (width + 2) + 1, width);
		}
		for (int i = 1;i < height + 1;i++) {
			newR[i * (width + 2)] = newR[i * (width + 2) + 1];
			newR[i * (width + 2) + width + 1] = newR[i * (width + 2) + width];
		}
		// Top and bottom rows are copied after the side columns are filled, so the corners also
		// get the nearest corner pixel.
		System.arraycopy(newR, width + 2, newR, 0, width + 2);
		System.arraycopy(newR, (width + 2) * height, newR, (height + 1) * (width + 2), (width + 2));
		pixels = newR;
		width += 2;
		height += 2;
		fixEdgeColor();
	}
	
	// change transparent color to edge color, ignore background
	protected void fixEdgeColor() {
		int []dx = {-1, 1, -width, width, -width - 1, -width + 1, width - 1, width + 1};
		for (int y = 1;y < height - 1;y++) {
			int lin = y * width;
			for (int x = 1;x < width - 1;x++) {
				int i = lin + x;
				if ((pixels[i] & 0xff000000) == 0) {
					for (int j = 0;j < 8;j++) {
						if ((pixels[i + dx[j]] & 0xff000000) != 0) {
							// Copies only the neighbour's RGB and keeps alpha zero; the pixel
							// still counts as transparent, so a filled colour is never spread
							// further in the same pass.
							pixels[i] = pixels[i + dx[j]] & 0x00ffffff;
							break;
						}
					}
				}
			}
		}		
	}
	
	public static GLBitmap load(DataInputStream fin) throws IOException {
		// read returns -1 at end of stream, which goes to the else branch, and the following
		// readInt throws EOFException.
		int t = fin.read();
		if (t == 0) {
			int size = fin.readInt();
			byte []raw = new byte[size];
			fin.readFully(raw);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
			Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, size, options);
			return new GLBitmap(bitmap, raw, true);
		} else {
			int w = fin.readInt();
			int h = fin.readInt();
			int size = fin.readInt();
			byte []t1 = new byte[size];
			fin.readFully(t1);
			
			return new GLBitmap(t1, w, h);
		}
	}

	public void save(DataOutputStream fout) throws IOException {
		if (bitmap != null) {
			fout.write(0);
			fout.writeInt(rawData.length);
			fout.write(rawData);
		} else if (pixels != null) {
			fout.write(1);
			fout.writeInt(width);
			fout.writeInt(height);
			int size = pixels.length;
			// Byte count at four per pixel, so load's buffer holds exactly width*height*4 bytes.
			fout.writeInt(size * 4);
			
			for (int i = 0;i < size;i++) {
				int cl = pixels[i];
				fout.write(cl);
				fout.write(cl >> 8);
				fout.write(cl >> 16);
				fout.write(cl >> 24);
			}
		} else {
			throw new IllegalArgumentException();
		}
	}
}
