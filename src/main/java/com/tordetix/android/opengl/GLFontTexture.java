/*
 * Keeps a glyph atlas in one GL texture and draws strings from it as cached batches. Missing
 * characters are rendered one at a time into small bitmaps, packed left to right in rows of
 * lineHeight, registered with the texture wrapper and queued; bind uploads the queue into the
 * texture. When the atlas fills, glyph indices, the queue, the wrapper areas and the string cache
 * are all wiped, and filling restarts at the top left. Each string's batch is cached by its text
 * in a circular most-recently-used list with a lookup table, and the draw methods move and scale
 * the graphics to reuse it at any position.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLFontTexture extends GLTexture {
	protected Typeface typeface;
	protected int fontSize;
	protected float scale;
	protected Paint fontPaint;
	protected int lineHeight;
	protected int baseline;
	
	protected GLTextureWrapper wrapper;
	protected int currentX;
	protected int currentY;
	
	/**
	 * Three parallel lists of glyph bitmaps and their atlas positions, changed only while holding
	 * pendingBitmap's lock.
	 */
	protected List<Bitmap> pendingBitmap = new ArrayList<Bitmap>();
	protected List<Integer> pendingBitmapX = new ArrayList<Integer>();
	protected List<Integer> pendingBitmapY = new ArrayList<Integer>();
	
	protected transient Canvas canvas = new Canvas();
	
	/**
	 * refx and refy are the position the batch vertices were built at; prev and next link the
	 * circular cache list.
	 */
	protected static class DrawTextBufferNode {
		public String str;
		public int refx, refy;
		public GLPaint.AtomicPaint paint;
		public GLPaint.AtomicPaint backgroundPaint;
		public int lastDrawTick;
		public DrawTextBufferNode prev, next;
	}
	
	/**
	 * Most recently used entry; its prev is the least recently used one and the first eviction
	 * candidate.
	 */
	protected DrawTextBufferNode bufferHead = null;
	/**
	 * Keyed by text alone, so a hit built at another position is reused by translating by the
	 * difference.
	 */
	protected HashMap<String, DrawTextBufferNode> bufferSearchTable = new HashMap<String, DrawTextBufferNode>();
	
	/**
	 * One slot per UTF-16 code unit holding the wrapper area index, or -1 while the character is
	 * not in the atlas.
	 */
	protected short charIndices[];

	public GLFontTexture(Typeface typeface, int fontSize, int w, int h, float scale) {
		this.width = w;
		this.height = h;
		this.loaded = false;
		this.typeface = typeface;
		this.fontSize = fontSize;
		this.scale = scale;
		fontPaint = new Paint();
		fontPaint.setTypeface(typeface);
		fontPaint.setAntiAlias(true);
		fontPaint.setColor(0xffffffff);
		fontPaint.setTextSize(fontSize);
		Paint.FontMetricsInt fmi = fontPaint.getFontMetricsInt();
		// E.g. top -20 and bottom 5 give lineHeight 25 and baseline 20, so drawing at y = baseline
		// fills a glyph bitmap from its top row.
		lineHeight = fmi.bottom - fmi.top;
		baseline = -fmi.top;
		this.currentX = 0;
		this.currentY = 0;
		
		this.charIndices = new short[65536];
		Arrays.fill(charIndices, (short)-1);
		
		this.wrapper = new GLTextureWrapper(this, 100);
	}
	
	public boolean isFont(Typeface typeface, int fontSize) {
		return this.typeface == typeface && this.fontSize == fontSize;
	}
	
	protected void clearBuffer() {
		if (bufferHead != null) {
			DrawTextBufferNode n = bufferHead;
			// The do-while visits each node of the circular list once, returning its buffers to
			// the pool.
			do {
				GLBufferManager.release(n.paint.texturePointer);
				GLBufferManager.release(n.paint.vertexPointer);
				if (n.backgroundPaint != null) {
					GLBufferManager.release(n.backgroundPaint.texturePointer);
					GLBufferManager.release(n.backgroundPaint.vertexPointer);
				}
				n = n.next;
			} while (n != bufferHead);
			bufferHead = null;
			bufferSearchTable.clear();
		}
	}
	
	@Override
	public void destroy(GL10 gl) {
		// The GL texture is deleted only when a context is given, but the string cache is always
		// cleared.
		if (loaded && gl != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDeleteTextures(1, new int[]{textureID}, 0);
			loaded = false;
			GLTextureManager.textureCounter--;
		}
		clearBuffer();
	}
	
	@Override
	public void bind(GL10 gl) {
		if (!loaded) {
			int []ts = new int[1];
			gl.glGenTextures(1, ts, 0);
			textureID = ts[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			// A scale below 1 uses nearest filtering, otherwise linear.
			if (scale >= 1) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);				
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			// Allocates the full atlas with no data; glyphs arrive later through texSubImage2D.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
			loaded = true;
			GLTextureManager.textureCounter++;
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);			
		}
		// Queued glyphs are uploaded after the bind above, since texSubImage2D writes into the
		// bound texture.
		synchronized (pendingBitmap) {
			if (pendingBitmap.size() > 0) {
				for (int i = 0;i < pendingBitmap.size();i++) {
					Bitmap bitmap = pendingBitmap.get(i);
					GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, pendingBitmapX.get(i), pendingBitmapY.get(i), bitmap);
				}
				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
		}
	}
		
	// Return false if fail due to no more texture rectangle available
	protected boolean addChar(char c) {
		String s = "" + c;
		int width = (int)fontPaint.measureText(s);
		// Row packing: e.g. with atlas width 256, currentX 250 and a glyph 10 wide, the glyph
		// moves to x 0 of the next row.
		if (currentX + width > this.width) {
			currentX = 0;
			currentY += lineHeight;
		}
		// A full atlas wipes every glyph and cached string without adding c, and the caller must
		// start over.
		if (currentY + lineHeight > this.height) {
			currentX = 0;
			currentY = 0;
			Arrays.fill(charIndices, (short)-1);
			synchronized (pendingBitmap) {
				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
			wrapper.clear();
			clearBuffer();
			return false;
		}
		// start rendering
		Bitmap bitmap = Bitmap.createBitmap(width, lineHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		canvas.drawText(s, 0, baseline, fontPaint);
		synchronized (pendingBitmap) {
			pendingBitmap.add(bitmap);
			pendingBitmapX.add(currentX);
			pendingBitmapY.add(currentY);
		}
		charIndices[c & 0xffff] = (short)wrapper.defineArea(currentX, currentY, width, lineHeight);
		currentX += width;
		return true;
	}
	
	public int getFontHeight(int realFontSize) {
		// E.g. lineHeight 25, fontSize 20, realFontSize 10 and scale 1 give 12.5, rounded up to
		// 13.
		return (int)Math.ceil(lineHeight * realFontSize / (float)this.fontSize * this.scale);
	}

	public int stringWidth(String s, int realFontSize) {
		return (int)Math.ceil((int)fontPaint.measureText(s) * realFontSize / (float)this.fontSize * this.scale);
	}
	
	public void draw3DString(GLGraphics g, String s, int x, int y, int color1, int color2, int realFontSize) {
		if (s == null || s.length() == 0) return;
		DrawTextBufferNode b = getBufferedStringPaint(s, x + 1, y + 1, true);
		if (realFontSize == this.fontSize && this.scale == 1) {
			g.translate(x + 1 - b.refx, y + 1 - b.refy);
			// The outline in color2 goes first so the text in color1 lands on top of it.
			g.drawBatch(b.backgroundPaint, color2);
			g.drawBatch(b.paint, color1);
			g.translate(b.refx - x - 1, b.refy - y - 1);
		} else {
			float old = g.getScale();			
			float scale = realFontSize / (float)this.fontSize * this.scale;
			// The reference point is scaled along with the batch, and the final translate reverses
			// this one exactly.
			g.translate(x + 1 - b.refx * scale, y + 1 - b.refy * scale);
			g.setScale(old * scale);
			g.drawBatch(b.backgroundPaint, color2);
			g.drawBatch(b.paint, color1);
			g.setScale(old);
			g.translate(-x - 1 + b.refx * scale, -y - 1 + b.refy * scale);
		}
	}
	
	public void drawString(GLGraphics g, String s, int x, int y, int color, int realFontSize) {
		if (s == null || s.length() == 0) return;
		DrawTextBufferNode b = getBufferedStringPaint(s, x, y, false);
		float scale = realFontSize / (float)this.fontSize * this.scale;
		// Scales within one percent of 1 are drawn unscaled.
		if (scale >= 0.99f && scale <= 1.01f) {
			g.translate(x - b.refx, y - b.refy);
			g.drawBatch(b.paint, color);
			g.translate(b.refx - x, b.refy - y);
		} else {
			float old = g.getScale();
			g.translate(x - b.refx * scale, y - b.refy * scale);
			g.setScale(old * scale);
			g.drawBatch(b.paint, color);
			g.setScale(old);
			g.translate(-x + b.refx * scale, -y + b.refy * scale);
		}
	}
	
	protected DrawTextBufferNode getBufferedStringPaint(String s, int refx, int refy, boolean background) {
		DrawTextBufferNode ret = bufferSearchTable.get(s);
		if (ret != null) {
			ret.lastDrawTick = GLGraphics.tick;
			// A hit is unlinked and reinserted before the old head, which is the tail slot of the
			// circular list, then made head.
			if (ret != bufferHead) {
				ret.next.prev = ret.prev;
				ret.prev.next = ret.next;
				ret.prev = bufferHead.prev;
				ret.next = bufferHead;
				ret.prev.next = ret;
				bufferHead.prev = ret;
				bufferHead = ret;
			}
			// Outline batches are built lazily the first time a 3D draw needs them.
			if (background && ret.backgroundPaint == null) {
				createBackground(ret);
			}
			return ret;
		}
		
		int l = s.length();
		GLPaint p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(s.length() * 2));
		int currentDx = refx;
		for (int i = 0;i < l;i++) {
			int ch = s.charAt(i) & 0xffff;
			// After a wipe, i = -1 restarts the string with an empty paint so every glyph is re-added
			// into the cleared atlas.
			if (charIndices[ch] == -1 && !addChar((char)ch)) {
				// texture was full and has been cleared, restart
				p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(s.length() * 2));
				currentDx = refx;
				i = -1;
			} else {
				int codeIndex = charIndices[ch] & 0xffff;
				p.addDraw(wrapper, codeIndex, 0, currentDx, refy, -1);
				currentDx += wrapper.getAreaWidth(codeIndex);
			}
		}
		p.endDraw();
		ret = new DrawTextBufferNode();
		ret.str = s;
		ret.refx = refx;
		ret.refy = refy;
		// The node keeps only the first atomic batch of the paint.
		ret.paint = p.atomics.get(0);
		ret.lastDrawTick = GLGraphics.tick;
		bufferSearchTable.put(s, ret);
		if (bufferHead == null) {
			bufferHead = ret.next = ret.prev = ret;
		} else {
			ret.prev = bufferHead.prev;
			ret.next = bufferHead;
			ret.prev.next = ret;
			bufferHead.prev = ret;
			bufferHead = ret;
			// At most one entry is evicted per miss: the previous tail, if it was not drawn within
			// the last five ticks; e.g. at tick 100 a tail last drawn at 94 goes, and one drawn at
			// 95 stays.
			if (ret.prev.lastDrawTick < GLGraphics.tick - 5) {
				DrawTextBufferNode last = bufferHead.prev;
				bufferSearchTable.remove(last.str);
				last.prev.next = bufferHead;				
				bufferHead.prev = last.prev;
				GLBufferManager.release(last.paint.texturePointer);
				GLBufferManager.release(last.paint.vertexPointer);
				if (last.backgroundPaint != null) {
					GLBufferManager.release(last.backgroundPaint.texturePointer);
					GLBufferManager.release(last.backgroundPaint.vertexPointer);
				}
			}
		}
		if (background) {
			createBackground(ret);
		}
		return ret;
	}
	
	protected void createBackground(DrawTextBufferNode node) {
		int l = node.str.length();
		// The buffer is sized eight times the text paint's, one copy per surrounding offset.
		GLPaint p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(l * 16));
		int currentDx = node.refx;
		int refy = node.refy;
		for (int i = 0;i < l;i++) {
			int ch = node.str.charAt(i) & 0xffff;
			// Glyphs are still in the atlas here, because a wipe clears the cache entries that
			// would reach this method.
			int codeIndex = charIndices[ch] & 0xffff;
			p.addDraw(this.wrapper, codeIndex, 0, currentDx - 1, refy - 1, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx, refy - 1, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx + 1, refy - 1, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx - 1, refy, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx + 1, refy, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx - 1, refy + 1, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx, refy + 1, -1);
			p.addDraw(this.wrapper, codeIndex, 0, currentDx + 1, refy + 1, -1);
			currentDx += this.wrapper.getAreaWidth(codeIndex);
		}
		p.endDraw();
		node.backgroundPaint = p.atomics.get(0);
	}
}
