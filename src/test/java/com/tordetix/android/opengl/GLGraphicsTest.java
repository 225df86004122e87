/*
 * Checks how GLGraphics turns drawing calls into batches (GLPaint) of atoms and replays them on a
 * GL object whose calls are counted. A batch carries one translation, scale and clip, and changing
 * one of them starts a new batch. A narrower clip is the exception: it is held back until a draw
 * crosses its edge, and draws wholly outside it are dropped. The tests also cover arc boxes, font
 * atlas overflow, copying and clearing batches, and colour filtering.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.tordetix.stubs.GLStandIn;
import com.tordetix.test.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * GLGraphics records drawing into batches and replays them on the GL thread in apply().
 */
@RunWith(MidpTestRunner.class)
public class GLGraphicsTest {
	/**
	 * Counts GL calls by name; each test gets a fresh instance, so counts start at zero.
	 */
	private final GLStandIn gpu = new GLStandIn();

	@Before
	public void screen() {
		// A 480 x 800 screen, so a clip of (0, 0, 480, 800) covers all of it. newClipMode is set
		// false before each test, the mode these clip checks are written for.
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		GLGraphics.newClipMode = false;
	}

	/**
	 * Places a blank 4 x 4 image in a 64 x 64 texture and wraps it as area 0, using the x, y,
	 * width and height that addImage returns.
	 */
	private static GLTextureWrapper fourByFour() {
		GLMutableTexture texture = new GLMutableTexture(64, 64);
		int[] area = texture.addImage(new GLBitmap(new int[16], 4, 4));
		GLTextureWrapper wrapper = new GLTextureWrapper(texture, 1);
		wrapper.defineArea(area[0], area[1], area[2], area[3]);
		return wrapper;
	}

	@Test
	public void applyReplaysFillsLinesStringsAndTextures() {
		GLGraphics g = new GLGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 10, 10);
		g.drawLine(0, 0, 5, 5);
		g.drawString("ab", 10, 10, 0);
		g.drawTexture(fourByFour(), 0, 0, 20, 20);
		// Recording issues no GL calls; the four draws reach GL only in apply().
		assertEquals(0, gpu.count("glDrawArrays"));

		g.apply(gpu.gl);

		assertEquals(4, gpu.count("glDrawArrays"));
		// the font atlas and the image texture are made and filled on the GL thread
		assertEquals(2, gpu.count("glGenTextures"));
		assertTrue(gpu.count("glTexSubImage2D") >= 1);
		g.destroy();
	}

	@Test
	public void translationScaleAndClipEachStartABatch() {
		GLGraphics g = new GLGraphics();
		g.translate(3, 4);
		// A translate with nothing drawn already counts as one batch. The next translate adds to
		// the first, giving 3 + 5 = 8 in x and 4 + 7 = 11 in y.
		assertEquals(1, g.getPaintCount());
		g.fillRect(0, 0, 10, 10);
		g.translate(5, 7);
		g.fillRect(0, 0, 10, 10);
		g.setScale(2f);
		g.fillRect(0, 0, 10, 10);
		g.setClip(10, 10, 50, 50);
		g.fillRect(0, 0, 100, 100);

		// The four batches are translate (3, 4), translate to (8, 11), scale 2 and clip (10, 10,
		// 50, 50). Each one is replayed from an identity matrix, giving four glLoadIdentity calls.
		assertEquals(4, g.getPaintCount());
		assertEquals(3f, g.paints.get(0).getTranslateX(), 0f);
		assertEquals(11f, g.paints.get(1).getTranslateY(), 0f);
		assertEquals(2f, g.paints.get(2).getScale(), 0f);
		assertEquals(new GLRectangle(10, 10, 50, 50), g.paints.get(3).getClip());

		g.apply(gpu.gl);
		assertEquals(4, gpu.count("glDrawArrays"));
		assertEquals(4, gpu.count("glLoadIdentity"));
	}

	@Test
	public void aNarrowerClipWaitsForADrawThatCrossesIt() {
		GLGraphics g = new GLGraphics();
		g.fillRect(0, 0, 10, 10);
		g.setClip(0, 0, 100, 100);
		g.fillRect(5, 5, 10, 10);
		// The fill at (5, 5) lies inside the new clip, so the clip waits and the draw joins batch
		// 0, still unclipped.
		assertEquals(1, g.getPaintCount());
		assertNull(g.paints.get(0).getClip());

		// partCount serves as the measure: the fill at (200, 200) misses the waiting clip and adds
		// no part.
		int parts = g.paintBuffer.partCount;
		g.fillRect(200, 200, 10, 10);
		assertEquals("a draw outside the clip is dropped", parts, g.paintBuffer.partCount);

		// A fill from (50, 50) to (150, 150) crosses the clip's edge, so the clip is applied in a
		// new batch.
		g.fillRect(50, 50, 100, 100);
		assertEquals(2, g.getPaintCount());
		assertEquals(new GLRectangle(0, 0, 100, 100), g.paints.get(1).getClip());

		// a clip inside the applied one waits again; a wider one applies at once
		g.setClip(10, 10, 20, 20);
		// (10, 10, 20, 20) lies inside the applied clip, so no batch opens. The full-screen clip
		// is wider and opens batch 2 with no clip at all.
		assertEquals(2, g.getPaintCount());
		g.setClip(0, 0, 480, 800);
		assertEquals(3, g.getPaintCount());
		assertNull("a clip covering the screen is no clip", g.paints.get(2).getClip());

		// a triangle or a free-form texture applies a narrower clip that waits
		g.setClip(10, 10, 20, 20);
		// After the triangle, batch 2, which had no draws yet, carries the waiting clip. The
		// free-form texture does the same for the smaller clip in batch 3.
		g.fillTriangle(0, 0, 100, 0, 0, 100);
		assertEquals(new GLRectangle(10, 10, 20, 20), g.paints.get(2).getClip());
		g.setClip(12, 12, 5, 5);
		g.drawTextureFree(fourByFour(), 0, 0, 0, 40, 0, 0, 40, 40, 40, -1);
		assertEquals(new GLRectangle(12, 12, 5, 5), g.paints.get(3).getClip());
	}

	@Test
	public void arcsFillTheBoxWhoseTopLeftTheyAreGiven() {
		GLGraphics g = new GLGraphics();
		// The arc sits at x 10, y 20 and is 40 wide and 60 high. Both the fill and the outline
		// span left 10, right 50, top 20 and bottom 80, as atoms 0 and 1 of batch 0.
		g.fillArc(10, 20, 40, 60, 0, 360);
		g.drawArc(10, 20, 40, 60, 0, 360);
		assertArrayEquals("filled", new int[] {10, 50, 20, 80}, Recorded.box(g, 0, 0));
		assertArrayEquals("outlined", new int[] {10, 50, 20, 80}, Recorded.box(g, 0, 1));
	}

	@Test
	public void aFullFontAtlasStartsTheStringAgainAndOutlinedTextKeepsTheFontScale() {
		// This atlas is made only to read the line height at size 16, so the next atlas is exactly
		// one row tall.
		int row = new GLFontTexture(Typeface.DEFAULT, 16, 1, 1, 1f).lineHeight;
		// one row, three glyphs wide: "cde" after "ab" fills it, so the atlas is wiped on 'd'
		GLFontTexture font = new GLFontTexture(Typeface.DEFAULT, 16, 3, row, 1f);
		font.getBufferedStringPaint("ab", 0, 0, false);
		// After the wipe the string is begun again, so the result holds c, d and e at six vertices
		// each, 18 in all.
		assertEquals("three glyphs and no more", 3 * 6, font.getBufferedStringPaint("cde", 0, 0, false).paint.vertexCount);

		// An atlas with scale 2; outlined text drawn with it must give at least one batch whose
		// scale is 2.
		GLFontTexture doubled = new GLFontTexture(Typeface.DEFAULT, 16, 64, row, 2f);
		GLGraphics g = new GLGraphics();
		doubled.draw3DString(g, "a", 0, 0, -1, 0xff000000, 16);
		boolean scaled = false;
		for (GLPaint paint : g.paints)
			scaled |= paint.getScale() == 2f;
		assertTrue(scaled);
	}

	@Test
	public void aCopiedBatchEmptiesAloneAndClearDropsTheOpenBatch() {
		GLGraphics source = new GLGraphics();
		source.fillRect(0, 0, 10, 10);
		// clone gives a copy whose destroy empties only the copy, so the source keeps its single
		// atom.
		GLPaint copy = source.paints.get(0).clone();
		copy.destroy();
		assertTrue(copy.isEmpty());
		assertEquals("the source keeps its atoms", 1, source.getAtomicCount());

		GLPaint open = new GLPaint(0, 0, 1, null, new GLPaintBuffer(4));
		short[] triangle = {0, 0, 10, 0, 0, -10};
		// The triangle is three x, y pairs in 6 shorts. The first draw, colour -1, is left open
		// and clear() drops it, so endDraw closes only the green draw: one atom of 3 vertices.
		open.addDraw(triangle, 0, 6, -1);
		open.clear();
		open.addDraw(triangle, 0, 6, 0xff00ff00);
		open.endDraw();
		assertEquals("clear drops the open batch", 1, open.atomics.size());
		assertEquals(3, open.atomics.get(0).vertexCount);
	}

	@Test
	public void filterColorMultipliesChannelsAndKeepsWhiteAsIdentity() {
		GLGraphics g = new GLGraphics();
		// 0x80 multiplied by 0x80 gives 0x40 in each colour channel, and alpha 0xFF is kept. -1,
		// all channels 0xFF, leaves the other colour unchanged on either side.
		assertEquals(0xFF404040, g.filterColor(0xFF808080, 0xFF808080));
		assertEquals(0x12345678, g.filterColor(-1, 0x12345678));
		assertEquals(0x12345678, g.filterColor(0x12345678, -1));

		// The four-argument setColor puts alpha on top for renderColor, while getColor returns
		// only the RGB part.
		g.setColor(0x12, 0x34, 0x56, 0x80);
		assertEquals(0x123456, g.getColor());
		assertEquals(0x80123456, g.renderColor);

		// With a filter set, setColor keeps the plain colour for getColor and the filtered
		// 0xFF404040 for drawing.
		g.setColorFilter(0xFF808080);
		g.setColor(0x808080);
		assertEquals(0xFF404040, g.renderColor);
		assertEquals(0x808080, g.getColor());
	}
}
