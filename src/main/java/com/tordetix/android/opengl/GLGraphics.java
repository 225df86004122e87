/*
 * Records MIDP-style drawing calls as vertex and texture data in a list of GLPaint batches, and
 * replays them later when apply(gl) is called. Each batch is created with the translation, scale
 * and clip that are current at that moment. When one of these changes, the current batch is
 * adjusted if it is still empty; otherwise newBatch starts a new one. Clip changes that fit inside
 * the current batch's clip are deferred (clipApplyed false) until a primitive actually crosses the
 * clip. Screen size, the vertex scratch array and the paint* fields are static and shared by every
 * instance.
 */
package com.tordetix.android.opengl;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GLGraphics extends Graphics
{

	/**
	 * When true, the drawBatch overloads that take another GLGraphics throw, and the atom overload
	 * marks the atom's pointers non-recyclable.
	 */
	public boolean permanent = false;

	/**
	 * Used for the viewport in apply, for the null-clip bounds reported by the getClip* methods,
	 * and by setClip's full-screen test.
	 */
	static public int	screenWidth, screenHeight;
	/**
	 * Scratch array that each primitive refills before handing it to currentPaint; fillRect uses
	 * 12 of its 24 shorts (six x,y vertices).
	 */
	static protected short[]	vertexBuffer = new short[6 * 4];

	/**
	 * Incremented once per apply; the paint* fields below are reset at the same point.
	 */
	static public int	tick;
	static public GLTexture paintTexture;
	static public int paintColor;
	static public float paintScale;
	static public GLRectangle paintClip;
	static public float paintTransX, paintTransY;

	/**
	 * Batches in draw order; the last element is normally currentPaint, and drawBatch2 relies on
	 * this when it removes and re-adds it.
	 */
	protected List<GLPaint>	paints = new ArrayList<>();
	protected GLPaint		currentPaint;

	protected Typeface		fontFace;
	protected int			fontSize;

	protected int			currentColor;
	/**
	 * currentColor combined with colorFilter through filterColor; this is the color every
	 * primitive is recorded with.
	 */
	protected int			renderColor;
	protected float			tx, ty;
	protected float			scale;
	protected GLRectangle	clip;
	/**
	 * 0xffffffff equals -1, which filterColor treats as "no filter".
	 */
	protected int			colorFilter;

	protected GLPaintBuffer	paintBuffer;

	/**
	 * When set, setClip divides the screen size by scale before checking whether a clip covers the
	 * whole screen.
	 */
	public static boolean newClipMode;
	public static boolean rectShrinkMode = true;
	/**
	 * False while clip holds a rectangle that has not yet been given to a batch because the
	 * current batch's clip already encloses it.
	 */
	protected boolean clipApplyed;

	/**
	 * newBatch is called last because the batch takes tx, ty, scale and clip as they are at that
	 * moment.
	 */
	public GLGraphics ()
	{
		setFont(Font.getDefaultFont());
		currentColor = 0xffffffff;
		renderColor = 0xffffffff;
		tx = 0f;
		ty = 0f;
		scale = 1f;
		clip = null;
		colorFilter = 0xffffffff;
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
		clipApplyed = true;
	}

	/**
	 * Copies pen state but not the batches; the clip gets its own GLRectangle, and the copy gets a
	 * new paint buffer and one empty batch.
	 */
	public GLGraphics (GLGraphics g)
	{
		setFont(g.getFont());
		this.currentColor = g.currentColor;
		this.renderColor = g.renderColor;
		this.tx = g.tx;
		this.ty = g.ty;
		this.scale = g.scale;
		if (g.clip != null)
			this.clip = new GLRectangle(g.clip.x, g.clip.y, g.clip.width, g.clip.height);
		this.colorFilter = g.colorFilter;
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
		clipApplyed = true;
	}

	/**
	 * Closes the previous batch and opens one that captures the current transform and clip; all
	 * batches of this instance share paintBuffer.
	 */
	protected void newBatch ()
	{
		if (currentPaint != null)
			currentPaint.endDraw();
		currentPaint = new GLPaint(tx, ty, scale, clip, paintBuffer);
		currentPaint.setOwner(this);
		paints.add(currentPaint);
	}

	public int getPaintCount ()
	{
		return paints.size();
	}
	
	/**
	 * Sums the atomic entries of all batches, including empty ones, which contribute zero.
	 */
	public int getAtomicCount()
	{
		int count = 0;
		for (int i=0; i<paints.size(); i++)
			count += paints.get(i).atomics.size();
		return count;
	}

	/**
	 * Resets the shared paint* fields so that state left over from the previous frame does not
	 * carry over, then draws each non-empty batch in order.
	 */
	public void apply (GL10 gl)
	{
		tick++;
		paintTexture = null;
		paintColor = 0;
		paintScale = 0;
		paintClip = null;
		paintTransX = 0;
		paintTransY = 0;

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glViewport(0, 0, screenWidth, screenHeight);

		// short time batch modification
		if (currentPaint != null)
			currentPaint.endDraw();

		int maxi = paints.size();
		for (int i = 0; i < maxi; i++)
		{
			GLPaint paint = paints.get(i);
			if (paint.isEmpty() == false)
				paint.draw(gl);
		}
	}

	@Override
	public void setFont (Font font)
	{
		super.setFont(font);
		// Face and size are cached because drawString and draw3DString look up the font texture by
		// this pair.
		fontFace = font.getTypefacePaint().getTypeface();
		fontSize = (int) font.getTypefacePaint().getTextSize();
	}

	@Override
	public void translate (int x, int y)
	{
		translate((float) x, (float) y);
	}

	/**
	 * Offsets accumulate. For example, translate(10, 0) at tx = 0 after something was drawn opens
	 * a new batch at tx = 10; the same call on an empty batch just retargets it.
	 */
	public void translate (float x, float y)
	{
		tx += x;
		ty += y;

		// short time translation
		if (currentPaint.getTranslateX() != tx || currentPaint.getTranslateY() != ty)
		{
			if (currentPaint.isEmpty())
			{
				// short time adjust
				currentPaint.setTranslateX(tx);
				currentPaint.setTranslateY(ty);
			}
			else
			{
				newBatch();
				// The new batch already carries the current clip, so nothing stays deferred.
				clipApplyed = true;
			}
		}
	}

	@Override
	public int getTranslateX ()
	{
		return (int) tx;
	}

	@Override
	public int getTranslateY ()
	{
		return (int) ty;
	}

	/**
	 * Follows the same rule as translate: an empty batch is rescaled in place; otherwise a new
	 * batch is opened.
	 */
	public void setScale (float s)
	{
		scale = s;

		// short time scale
		if (currentPaint.getScale() != scale)
		{
			if (currentPaint.isEmpty())
			{
				// short time adjust
				currentPaint.setScale(scale);
			}
			else
			{
				newBatch();
				clipApplyed = true;
			}
		}
	}

	public float getScale ()
	{
		return scale;
	}

	/**
	 * With no clip, the reported clip is the whole screen, from (0, 0) to screenWidth by
	 * screenHeight.
	 */
	@Override
	public int getClipX ()
	{
		if (clip == null)
			return 0;
		return clip.x;
	}

	@Override
	public int getClipY ()
	{
		if (clip == null)
			return 0;
		return clip.y;
	}

	@Override
	public int getClipWidth ()
	{
		if (clip == null)
			return screenWidth;
		return clip.width;
	}

	@Override
	public int getClipHeight ()
	{
		if (clip == null)
			return screenHeight;
		return clip.height;
	}

	/**
	 * renderColor is recomputed here, so the filter also applies to the color that is already set.
	 */
	public void setColorFilter (int color)
	{
		colorFilter = color;
		renderColor = filterColor(currentColor, color);
	}

	public int getColorFilter ()
	{
		return colorFilter;
	}

	@Override
	public int getColor ()
	{
		// The alpha byte is stripped, as MIDP getColor returns 0xRRGGBB.
		return currentColor & 0x00FFFFFF;
	}

	@Override
	public void setColor (int red, int green, int blue)
	{
		// Always opaque. Each component must already be within 0..255 because they are ORed in
		// without masking.
		currentColor = 0xFF000000 | red << 16 | green << 8 | blue;
		renderColor = filterColor(currentColor, colorFilter);
	}

	@Override
	public void setColor (int R, int G, int B, int A)
	{
		// Components are ORed in as given, so each must be within 0..255.
		currentColor = A << 24 | R << 16 | G << 8 | B;
		renderColor = filterColor(currentColor, colorFilter);
	}

	@Override
	public void setColor (int rgb)
	{
		// An alpha byte of zero is read as "no alpha", so 0x123456 becomes 0xFF123456; fully
		// transparent colors cannot be set through this overload.
		if ((rgb >> 24) == 0)
			rgb |= 0xff000000;
		currentColor = rgb;
		renderColor = filterColor(currentColor, colorFilter);
	}

	@Override
	public void setGrayScale (int value)
	{
		// Replicates the value into all three channels, e.g. 0x80 becomes 0x808080, which setColor
		// then makes opaque.
		setColor(value | (value << 8) | (value << 16));
	}

	@Override
	public int getRedComponent ()
	{
		return (currentColor >>> 16) & 0xFF;
	}

	@Override
	public int getGreenComponent ()
	{
		return (currentColor >>> 8) & 0xFF;
	}

	@Override
	public int getBlueComponent ()
	{
		return currentColor & 0xFF;
	}

	@Override
	public int getGrayScale ()
	{
		// Integer average of the three channels, rounded down.
		return (getRedComponent() + getGreenComponent() + getBlueComponent()) / 3;
	}

	/**
	 * Narrows the existing clip by intersection; with no clip the rectangle is used directly, and
	 * setClip may still turn it into null if it covers the screen.
	 */
	@Override
	public void clipRect (int x, int y, int width, int height)
	{
		if (clip == null)
		{
			setClip(x, y, width, height);
		}
		else
		{
			GLRectangle r = new GLRectangle(x, y, width, height);
			r.intersect(clip);
			setClip(r.x, r.y, r.width, r.height);
		}
	}

	@Override
	public void setClip (int x, int y, int width, int height)
	{
		GLRectangle newClip;
		// A clip that covers the whole screen is stored as null. For example, with newClipMode, a
		// 480x320 screen and scale 2, setClip(0, 0, 240, 160) yields null.
		if ((!newClipMode && (x <= 0 && y <= 0 && x + width >= screenWidth && y + height >= screenHeight))
				|| (newClipMode && x <= 0 && y <= 0 && x + width >= screenWidth/scale && y + height >= screenHeight/scale))
			newClip = null;
		else
			newClip = new GLRectangle(x, y, width, height);

		// Both null, or the same object: nothing changes.
		if (clip == newClip)
			return;
		if (clip != null && newClip != null && clip.equals(newClip))
			return;

		clip = newClip;
		// If the batch's clip encloses the new one, primitives lying fully inside the new clip
		// render correctly without it, so applying it is deferred; otherwise it must take effect
		// now.
		if (isSubset(currentPaint.getClip(), clip))
			clipApplyed = false;
		else
			applyClip();
	}

	/**
	 * True when b lies within a. A null a is unbounded; a null b means the whole screen, which
	 * only a null a covers.
	 */
	protected boolean isSubset (GLRectangle a, GLRectangle b)
	{
		if (a == null)
			return true;
		if (b == null)
			return false;
		return a.contains(b);
	}

	/**
	 * An empty batch takes the clip in place; a non-empty one is closed and replaced by a batch
	 * that carries the clip.
	 */
	public void applyClip ()
	{
		if (currentPaint.isEmpty())
			currentPaint.setClip(clip);
		else
			newBatch();
		clipApplyed = true;
	}

	/**
	 * Returns false when the box, shifted by tx and ty, misses the clip entirely, so the caller
	 * can skip it. With clip (0,0,100,100) and no translation, a box at (10,10,20,20) stays in the
	 * current batch with the clip still deferred, while one at (90,10,20,20) forces applyClip.
	 */
	protected boolean checkApplyClip (int x, int y, int w, int h)
	{
		if (clip != null && !clip.intersects((int) (x + tx), (int) (y + ty), w, h))
			return false;

		if (!clipApplyed)
			if (clip != null && !clip.contains((int) (x + tx), (int) (y + ty), w, h))
			{
				applyClip();
			}
		return true;
	}

	@Override
	public void fillRect (int x, int y, int width, int height)
	{
		if (!checkApplyClip(x, y, width, height))
			return;

		// Y is negated here and in the other primitives, so vertices are recorded with y pointing
		// up. The two triangles are (x,y),(x,y+h),(x+w,y) and (x,y+h),(x+w,y),(x+w,y+h).
		y = -y;
		height = -height;
		if (rectShrinkMode)
		{
			vertexBuffer[0] = (short) (x);
			vertexBuffer[1] = (short) (y);
			vertexBuffer[2] = (short) (x);
			vertexBuffer[3] = (short) (y + height);
			// right edge is 1 pixel narrower
			vertexBuffer[4] = (short) (x + width - 1);
			vertexBuffer[5] = (short) (y);
			vertexBuffer[6] = (short) (x);
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width - 1);
			vertexBuffer[9] = (short) (y);
			vertexBuffer[10] = (short) (x + width - 1);
			vertexBuffer[11] = (short) (y + height);
		}
		else
		{
			vertexBuffer[0] = (short) (x);
			vertexBuffer[1] = (short) (y);
			vertexBuffer[2] = (short) (x);
			vertexBuffer[3] = (short) (y + height);
			vertexBuffer[4] = (short) (x + width);
			vertexBuffer[5] = (short) (y);
			vertexBuffer[6] = (short) (x);
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width);
			vertexBuffer[9] = (short) (y);
			vertexBuffer[10] = (short) (x + width);
			vertexBuffer[11] = (short) (y + height);
		}
		// Twelve shorts give six vertices, two triangles.
		currentPaint.addDraw(vertexBuffer, 0, 6 * 2, renderColor);
	}

	/**
	 * A cache of one entry, keyed by the two radii, for getRoundPoints.
	 */
	private int[] roundPointsBuffer;
	private int roundPointsRx, roundPointsRy;

	/**
	 * Builds a quarter ellipse, stepping by one along the larger radius. For rx = 3 and ry = 4 it
	 * gives x = 3, 3, 3, 2, 0 for y = 0..4, for example y = 2 gives round(sqrt(6.75)) = 3. Points
	 * run from (rx, 0) to (0, ry) when rx < ry, and from (0, ry) to (rx, 0) otherwise. The array
	 * returned is the cached one, so callers only read it.
	 */
	private int[] getRoundPoints (int rx, int ry)
	{
		int[] rp = roundPointsBuffer;
		if (rp == null || roundPointsRx != rx || roundPointsRy != ry)
		{
			float rySq = ry * ry;
			float rxSq = rx * rx;
			if (rx < ry)
			{
				rp = new int[(ry + 1) * 2];
				rp[0] = rx;
				rp[1] = 0;
				for (int y = 1; y <= ry; y++)
				{
					rp[y * 2 + 1] = y;
					rp[y * 2] = (int) Math.round(Math.sqrt((rxSq * rySq - y * y * rxSq) / rySq));
				}
			}
			else
			{
				rp = new int[(rx + 1) * 2];
				rp[0] = 0;
				rp[1] = ry;
				for (int x = 1; x <= rx; x++)
				{
					rp[x * 2] = x;
					rp[x * 2 + 1] = (int) Math.round(Math.sqrt((rxSq * rySq - x * x * rySq) / rxSq));
				}
			}
			roundPointsBuffer = rp;
			roundPointsRx = rx;
			roundPointsRy = ry;
		}
		return rp;
	}

	@Override
	public void fillRoundRect (int x, int y, int width, int height, int a, int b)
	{
		// Three rectangles cover the body: top and bottom strips inset by a on each side, and a
		// full-width middle band; the four a-by-b corner boxes are then filled with triangle fans.
		fillRect(x + a, y, width - a - a, b);
		fillRect(x + a, y + height - b, width - a - a, b);
		fillRect(x, y + b, width, height - b - b);

		int[] rp = getRoundPoints(a, b);
		int rl = rp.length / 2;
		// Each corner fan is centred on the inner corner point, with consecutive quarter-ellipse
		// points mirrored outward by sign.
		int rx = x + a;
		int ry = y + b;
		for (int i = 0; i < rl - 1; i++)
			fillTriangle(rx, ry, rx - rp[i * 2], ry - rp[i * 2 + 1], rx - rp[i * 2 + 2], ry - rp[i * 2 + 3]);
		rx = x + width - a;
		for (int i = 0; i < rl - 1; i++)
			fillTriangle(rx, ry, rx + rp[i * 2], ry - rp[i * 2 + 1], rx + rp[i * 2 + 2], ry - rp[i * 2 + 3]);
		ry = y + height - b;
		rx = x + a;
		for (int i = 0; i < rl - 1; i++)
			fillTriangle(rx, ry, rx - rp[i * 2], ry + rp[i * 2 + 1], rx - rp[i * 2 + 2], ry + rp[i * 2 + 3]);
		rx = x + width - a;
		for (int i = 0; i < rl - 1; i++)
			fillTriangle(rx, ry, rx + rp[i * 2], ry + rp[i * 2 + 1], rx + rp[i * 2 + 2], ry + rp[i * 2 + 3]);
	}

	@Override
	public void drawImage (Image img, int x, int y, int anchor)
	{
		// Images, RGB data, regions and stroke styles are not supported on this context; these
		// overrides always throw.
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawImage (Image img, int x, int y, int anchor, float alpha)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawLine (int x1, int y1, int x2, int y2)
	{
		// Tests the whole screen box, so a deferred clip that does not cover it is applied. The
		// result is ignored, so lines are never culled.
		checkApplyClip(0, 0, screenWidth, screenHeight);

		y1 = -y1;
		y2 = -y2;
		vertexBuffer[0] = (short) x1;
		vertexBuffer[1] = (short) y1;
		vertexBuffer[2] = (short) x2;
		vertexBuffer[3] = (short) y2;

		currentPaint.drawLines(vertexBuffer, 0, 4, renderColor);
	}

	@Override
	public void drawRect (int x, int y, int width, int height)
	{
		if (!checkApplyClip(x, y, width, height))
			return;

		// Five points trace the outline in y-up form; the last point is one pixel left of the
		// start so that the starting corner is closed.
		y = -y;
		vertexBuffer[0] = (short) (x);
		vertexBuffer[1] = (short) (y);
		vertexBuffer[2] = (short) (x);
		vertexBuffer[3] = (short) (y - height - 1);
		vertexBuffer[4] = (short) (x + width - 1);
		vertexBuffer[5] = (short) (y - height - 1);
		vertexBuffer[6] = (short) (x + width - 1);
		vertexBuffer[7] = (short) (y);
		vertexBuffer[8] = (short) (x - 1);
		vertexBuffer[9] = (short) (y);
		currentPaint.drawLines(vertexBuffer, 0, 10, renderColor);
	}

	@Override
	public void drawRoundRect (int x, int y, int width, int height, int a, int b)
	{
		if (!checkApplyClip(x, y, width, height))
			return;

		// Straight edges stop short of the corners, which are drawn from the quarter-ellipse
		// points; the right and bottom edges sit at width - 1 and height - 1.
		drawLine(x + a, y, x + width - a, y);
		drawLine(x + a, y + height - 1, x + width - a, y + height - 1);
		drawLine(x, y + b, x, y + height - b);
		drawLine(x + width - 1, y + b, x + width - 1, y + height - b);

		int[] rp = getRoundPoints(a, b);
		// A fresh array is used because the point count (one more than the larger radius) can
		// exceed the 24-short scratch buffer.
		short[] p = new short[rp.length];
		int rx = x + a;
		int ry = y + b;
		for (int i = 0; i < p.length; i += 2)
		{
			p[i] = (short) (rx - rp[i]);
			p[i + 1] = (short) (-ry + rp[i + 1]);
		}
		currentPaint.drawLines(p, 0, p.length, renderColor);
		// Right and bottom corner centres are moved in by one pixel to match edges drawn at x +
		// width - 1 and y + height - 1.
		rx = x + width - a - 1;
		for (int i = 0; i < p.length; i += 2)
		{
			p[i] = (short) (rx + rp[i]);
			p[i + 1] = (short) (-ry + rp[i + 1]);
		}
		currentPaint.drawLines(p, 0, p.length, renderColor);
		ry = y + height - b - 1;
		rx = x + a;
		for (int i = 0; i < p.length; i += 2)
		{
			p[i] = (short) (rx - rp[i]);
			p[i + 1] = (short) (-ry - rp[i + 1]);
		}
		currentPaint.drawLines(p, 0, p.length, renderColor);
		rx = x + width - a - 1;
		for (int i = 0; i < p.length; i += 2)
		{
			p[i] = (short) (rx + rp[i]);
			p[i + 1] = (short) (-ry - rp[i + 1]);
		}
		currentPaint.drawLines(p, 0, p.length, renderColor);
	}

	@Override
	public void drawString (String str, int x, int y, int anchor)
	{
		// Anchor 0 means TOP|LEFT. HCENTER and RIGHT shift x by half or all of the string width,
		// e.g. a width of 40 gives x -= 20 for HCENTER; VCENTER and BOTTOM shift y the same way by
		// the font height, and BASELINE is rejected.
		GLFontTexture font = GLTextureManager.registerFont(fontFace, fontSize);
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		switch (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER))
		{
		case Graphics.HCENTER:
			x -= font.stringWidth(str, fontSize) / 2;
			break;
		case Graphics.RIGHT:
			x -= font.stringWidth(str, fontSize);
			break;
		}
		switch (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER))
		{
		case Graphics.VCENTER:
			y -= font.getFontHeight(fontSize) / 2;
			break;
		case Graphics.BOTTOM:
			y -= font.getFontHeight(fontSize);
			break;
		case Graphics.BASELINE:
			throw new IllegalArgumentException("this option is not allowed.");
		}

		// The bounds test runs only when a clip is set and skips strings lying wholly outside it.
		if (clip != null && !checkApplyClip(x, y, font.stringWidth(str, fontSize), font.getFontHeight(fontSize)))
			return;

		font.drawString(this, str, x, y, renderColor, fontSize);
	}
	
	/**
	 * Same anchoring as drawString, but the box is two pixels wider and taller, so RIGHT with a
	 * width of 40 gives x -= 42. The second color is made opaque if its alpha is zero and passed
	 * through the color filter; the first is renderColor.
	 */
	public void draw3DString (String str, int x, int y, int anchor, int color)
	{
		GLFontTexture font = GLTextureManager.registerFont(fontFace, fontSize);
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		switch (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER))
		{
		case Graphics.HCENTER:
			x -= font.stringWidth(str, fontSize) / 2 + 1;
			break;
		case Graphics.RIGHT:
			x -= font.stringWidth(str, fontSize) + 2;
			break;
		}
		switch (anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE | Graphics.VCENTER))
		{
		case Graphics.VCENTER:
			y -= font.getFontHeight(fontSize) / 2 + 1;
			break;
		case Graphics.BOTTOM:
			y -= font.getFontHeight(fontSize) + 2;
			break;
		case Graphics.BASELINE:
			throw new IllegalArgumentException("this option is not allowed.");
		}

		if (clip != null && !checkApplyClip(x, y, font.stringWidth(str, fontSize)+2, font.getFontHeight(fontSize)+2))
			return;

		if ((color & 0xFF000000) == 0)
			color |= 0xFF000000;
		font.draw3DString(this, str, x, y, renderColor, filterColor(color, colorFilter), fontSize);
	}

	@Override
	public void drawSubstring (String str, int offset, int len, int x, int y, int anchor)
	{
		// drawSubstring, drawChars and drawChar build a String and delegate to drawString, so they
		// share its anchoring and clipping.
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	@Override
	public void drawChars (char[] data, int offset, int length, int x, int y, int anchor)
	{
		drawString(new String(data, offset, length), x, y, anchor);
	}

	@Override
	public void drawChar (char character, int x, int y, int anchor)
	{
		drawString(new String(new char[] { character }), x, y, anchor);
	}

	/**
	 * A cache of one entry for getArcPoints, keyed by size and both angles.
	 */
	private int	arcPointsWidth, arcPointsHeight;
	private int	arcPointsStartAngle, arcPointsArcAngle;
	private short[]	arcPointsBuffer;

	/**
	 * One point per degree, arcAngle + 1 in all, as centre-relative offsets truncated to short
	 * with y pointing up. For width 20, height 10, start 0 and arc 90, the first point is (10, 0)
	 * and the last is (0, 5).
	 */
	public short[] getArcPoints (int width, int height, int startAngle, int arcAngle)
	{
		short[] ap = arcPointsBuffer;
		if (ap == null || arcPointsWidth != width || arcPointsHeight != height || arcPointsStartAngle != startAngle
				|| arcPointsArcAngle != arcAngle)
		{
			ap = new short[(arcAngle + 1) * 2];
			int rx = width / 2;
			int ry = height / 2;
			for (int angle = 0; angle <= arcAngle; angle++)
			{
				double rad = ((startAngle + angle) % 360) * Math.PI / 180;
				ap[angle * 2] = (short) (rx * Math.cos(rad));
				ap[angle * 2 + 1] = (short) (ry * Math.sin(rad));
			}
			arcPointsBuffer = ap;
			arcPointsWidth = width;
			arcPointsHeight = height;
			arcPointsStartAngle = startAngle;
			arcPointsArcAngle = arcAngle;
		}
		return ap;
	}

	@Override
	public void drawArc (int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (!checkApplyClip(x, y, width, height))
			return;
		
		short[] ap = getArcPoints(width, height, startAngle, arcAngle);
		short[] vb = new short[ap.length];
		// (x, y) is the box's top left; the points are offset from its centre.
		x += width / 2;
		y += height / 2;
		for (int i = 0; i < vb.length; i += 2)
		{
			vb[i] = (short) (x + ap[i]);
			// The point offsets already use y up, so they are added to the negated centre y.
			vb[i + 1] = (short) (-y + ap[i + 1]);
		}
		currentPaint.drawLines(vb, 0, vb.length, renderColor);
	}

	@Override
	public void fillArc (int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (!checkApplyClip(x, y, width, height))
			return;
		
		short[] ap = getArcPoints(width, height, startAngle, arcAngle);
		int len = ap.length / 2 - 1;
		x += width / 2;
		y += height / 2;
		for (int angle = 0; angle < len; angle++)
		{
			// Consecutive points can truncate to the same integer pair on small radii; the
			// degenerate triangle is skipped.
			if (ap[angle * 2] == ap[angle * 2 + 2] && ap[angle * 2 + 1] == ap[angle * 2 + 3])
				continue;
			int x1 = x + ap[angle * 2];
			// Sine offsets are subtracted because fillTriangle negates y again.
			int y1 = y - ap[angle * 2 + 1];
			int x2 = x + ap[angle * 2 + 2];
			int y2 = y - ap[angle * 2 + 3];
			fillTriangle(x, y, x1, y1, x2, y2);
		}
	}

	@Override
	public void drawRGB (int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void fillTriangle (int x1, int y1, int x2, int y2, int x3, int y3)
	{
		// There is no bounds test here, so a deferred clip is always applied before the triangle
		// is recorded.
		if (!clipApplyed)
			applyClip();
		short[] vb = vertexBuffer;
		vb[0] = (short) x1;
		vb[1] = (short) -y1;
		vb[2] = (short) x2;
		vb[3] = (short) -y2;
		vb[4] = (short) x3;
		vb[5] = (short) -y3;
		currentPaint.addDraw(vb, 0, 3 * 2, renderColor);
	}

	@Override
	public void setStrokeStyle (int style)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public int getStrokeStyle ()
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawRegion (Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		throw new IllegalArgumentException("this method can't be used.");
	}

	/**
	 * Merges each non-empty batch of g into the current batch without opening a new one.
	 */
	public void drawBatch (GLGraphics g)
	{
		if (permanent)
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		
			int maxi = g.paints.size();
			for (int i = 0; i < maxi; i++)
			{
				GLPaint paint = g.paints.get(i);
				if (paint.isEmpty() == false)
					currentPaint.addDraw(paint);
			}
	}

	public void drawBatch (GLGraphics g, int color)
	{
		if (permanent)
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		
			int maxi = g.paints.size();
			for (int i = 0; i < maxi; i++)
			{
				GLPaint paint = g.paints.get(i);
				if (paint.isEmpty() == false)
					currentPaint.addDraw(paint, color);
			}
	}
	
	/**
	 * Unlike the other overloads this is allowed on a permanent context, where the atom's texture
	 * and vertex pointers are first marked non-recyclable.
	 */
	public void drawBatch (GLPaint.AtomicPaint atom, int color)
	{
		if (permanent)
		{
			atom.texturePointer.setRecyclable(false);
			atom.vertexPointer.setRecyclable(false);
		}
		currentPaint.addDraw(atom, color);
	}

	public void drawBatch2 (GLGraphics g, int x, int y)
	{
		// copies each non-empty paint of g, shifted by (x, y) and clipped to the current clip
		if (permanent)
			throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		// currentPaint is the last element here, so this removal puts the copies directly after
		// the last drawn batch.
		if (currentPaint.isEmpty()) // if the last batch is empty, remove it.
			paints.remove(paints.size() - 1);
		int maxi = g.paints.size();
		for (int i = 0; i < maxi; i++)
		{
			GLPaint paint = g.paints.get(i);
			if (paint.isEmpty() == false)
			{
				GLPaint copy = paint.clone();
				copy.setTranslateX2(x);
				copy.setTranslateY2(y);
				copy.setClip(clip);
				paints.add(copy);
			}
		}
		// Restores currentPaint, or opens a new batch after the copies, so later draws are
		// recorded after them.
		if (currentPaint.isEmpty()) // if the last batch is empty, put it back.
			paints.add(currentPaint);
		else
			newBatch();
	}

	public void drawTexture (GLTextureWrapper wrapper, int index, int transform, int x, int y, int color)
	{
		if (clip != null)
		{
			int w, h;
			// In the MIDP transform numbering, values 4 to 7 include a quarter turn, so the area's
			// width and height swap for the bounds test.
			if (transform >= 4)
			{
				w = wrapper.getAreaHeight(index);
				h = wrapper.getAreaWidth(index);
			}
			else
			{
				w = wrapper.getAreaWidth(index);
				h = wrapper.getAreaHeight(index);
			}
			if (!checkApplyClip(x, y, w, h))
				return;
		}
		currentPaint.addDraw(wrapper, index, transform, x, y, color);
	}

	public void drawTexture (GLTextureWrapper wrapper, int index, int transform, int x, int y)
	{
		// The filter itself is used as the tint, not renderColor.
		drawTexture(wrapper, index, transform, x, y, colorFilter);
	}

	public void drawTextureRotate (GLTextureWrapper wrapper, int index, int transform, int x, int y, int degree, int color)
	{
		// Rotated and free-form quads get no bounds test; only a deferred clip is applied.
		if (!clipApplyed)
			applyClip();
		currentPaint.addDrawRotate(wrapper, index, transform, x, y, degree, color, colorFilter);
	};

	public void drawTextureFree (GLTextureWrapper wrapper, int index, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int color)
	{
		if (!clipApplyed)
			applyClip();
		currentPaint.addDraw(wrapper, index, x1, y1, x2, y2, x3, y3, x4, y4, color);
	};

	public void drawTexture (GLTextureWrapper wrapper, int index, int transform, int x, int y, int width, int height, int color)
	{
		if (clip != null)
		{
			int w, h;
			if (transform >= 4)
			{
				// A width or height of -1 means "use the texture area's own size".
				w = height != -1 ? height : wrapper.getAreaHeight(index);
				h = width != -1 ? width : wrapper.getAreaWidth(index);
			}
			else
			{
				w = width != -1 ? width : wrapper.getAreaWidth(index);
				h = height != -1 ? height : wrapper.getAreaHeight(index);
			}
			if (!checkApplyClip(x, y, w, h))
				return;
		}
		currentPaint.addDraw(wrapper, index, transform, x, y, width, height, color);
	}

	public void drawTexture (GLTextureWrapper texture, int frameId, int transform, int x, int y, int width, int height)
	{
		drawTexture(texture, frameId, transform, x, y, width, height, colorFilter);
	}

	@Override
	public void destroy ()
	{
		// Only batches created by this instance are destroyed; batches owned by another instance
		// are just dropped from the list. currentPaint stays set, so clear calls newBatch to
		// restore a batch.
		int maxi = paints.size();
		for (int i = 0; i < maxi; i++)
		{
			GLPaint paint = paints.get(i);
			if (paint.getOwner() == this)
				paint.destroy();
		}
		paints.clear();
	}

	/**
	 * Returns to the constructor's defaults but keeps the existing paint buffer.
	 */
	public void clear ()
	{
		destroy();

		setFont(Font.getDefaultFont());
		currentColor = 0xffffffff;
		renderColor = 0xffffffff;
		tx = 0f;
		ty = 0f;
		scale = 1f;
		clip = null;
		colorFilter = 0xffffffff;
		newBatch();
		clipApplyed = true;
	}

	/**
	 * Multiplies the channels as fractions of 255, truncating each result; -1 on either side acts
	 * as identity. For example, 0xFF808080 with 0xFFFF0000 gives 0xFF800000.
	 */
	public int filterColor (int a, int b)
	{
		if (a == -1)
			return b;
		if (b == -1)
			return a;
		return (int) ((a & 0xff) / 255f * ((b & 0xff) / 255f) * 255f)
		| ((int) (((a >> 8) & 0xff) / 255f * (((b >> 8) & 0xff) / 255f) * 255f) << 8)
		| ((int) (((a >> 16) & 0xff) / 255f * (((b >> 16) & 0xff) / 255f) * 255f) << 16)
		| ((int) (((a >> 24) & 0xff) / 255f * (((b >> 24) & 0xff) / 255f) * 255f) << 24);
	}
}
