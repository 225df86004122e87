/*
 * Measures and draws text through TextBitmap's static calls with native graphics, comparing its
 * widths against ink bounds the test takes from the same paint. Every test starts from the setup's
 * 64 by 32 bitmap, a 24-pixel text height and an empty charWidthAddition map. The engine receives
 * the drawn pixels as a record of the bitmap size, the byte count and the number of nonzero bytes.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Rect;

import com.tordetix.mango.ndk.NDKMain;
import com.tordetix.test.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Text the engine has drawn into bitmaps, and the widths it lays text out by.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBitmapTest {
	/**
	 * The paint TextBitmap chose for a 24-pixel height, used to work out the expected widths.
	 */
	private Paint paint;

	@Before
	public void font() {
		// the engine is loaded before it calls back
		NDKMain.getGlobalValue("");
		// The map of per-string width additions is static, so without this the entries put by one
		// test would carry into the next.
		TextBitmap.charWidthAddition.clear();
		TextBitmap.createTextBitmap(null, 24, 0x31, 64, 32);
		paint = TextBitmap.chooseBestPaintFor(null, 24);
	}

	/**
	 * Gives the width of the ink bounds of s, not its advance.
	 */
	private int width(String s) {
		Rect bounds = new Rect();
		paint.getTextBounds(s, 0, s.length(), bounds);
		return bounds.width();
	}

	/**
	 * Parses the count after "nonzero="; 8192 is 64 × 32 pixels at four bytes each.
	 */
	private static int nonZero() {
		String record = NDKMain.getGlobalValue("nativeInitBitmapDC");
		assertTrue(record, record.startsWith("64,32,size=8192 nonzero="));
		return Integer.parseInt(record.substring(record.indexOf("nonzero=") + 8));
	}

	@Test
	public void theEngineGetsABitmapHoldingTheTextsPixels() {
		TextBitmap.DrawTextBitmap(" ");
		// Opaque black sets one byte per pixel, the alpha, and leaves the colour bytes at zero, so
		// a blank bitmap has exactly 2048 nonzero bytes.
		assertEquals("a blank bitmap is opaque black", 64 * 32, nonZero());
		TextBitmap.DrawTextBitmap("Ab");
		// Drawn letters add coloured bytes, more than 50 beyond the blank count.
		assertTrue(nonZero() > 64 * 32 + 50);
		assertEquals(-paint.getFontMetricsInt().top + paint.getFontMetricsInt().bottom, TextBitmap.getFontHeight());
	}

	@Test
	public void theBestPaintIsTheLargestThatFitsTheHeight() {
		Paint.FontMetricsInt m = paint.getFontMetricsInt();
		assertTrue(m.bottom - m.top <= 24);
		Paint bigger = new Paint(paint);
		bigger.setTextSize(paint.getTextSize() + 1);
		assertTrue(bigger.getFontMetricsInt().bottom - bigger.getFontMetricsInt().top > 24);
	}

	@Test
	public void widthsFollowTheirIdeographSpaceAndDigitRules() {
		int ideograph = width("测");
		assertTrue(ideograph > 0);
		// If the ideograph's ink were 22 wide, getTextWidth would give 23 for it and 22 / 2 - 4 =
		// 7 for a lone space.
		assertEquals(ideograph + 1, TextBitmap.getTextWidth("测"));
		assertEquals(ideograph / 2 - 5 + 1, TextBitmap.getTextWidth(" "));
		assertEquals("a space adds half an ideograph less 4, each latin letter 2",
				width("a b") + ideograph / 2 - 4 + 2 * 2, TextBitmap.getTextWidth("a b"));
		// An addition is keyed by the whole string and added to that string's width.
		TextBitmap.charWidthAddition.put("a b", 3);
		assertEquals(width("a b") + ideograph / 2 - 4 + 2 * 2 + 3, TextBitmap.getTextWidth("a b"));

		// Each ideograph counts as its ink plus 3, less 1 for the whole string: with an ink of 22
		// this gives 49, which is then rounded up to 50.
		int two = 2 * (ideograph + 2 + 1) - 1;
		assertEquals("rounded up to even", two + two % 2, TextBitmap.getTextWidth1("测测"));
		// getTextWidth1 measures a digit as an "8" and a space as a full ideograph, and rounds
		// each total up to even.
		assertEquals(width("8") + width("8") % 2, TextBitmap.getTextWidth1("3"));
		assertEquals(ideograph + ideograph % 2, TextBitmap.getTextWidth1(" "));
		int digitsAndSpace = 2 * width("8") + ideograph;
		// getTextWidth2 counts a space between digits as a full ideograph, but a lone space as an
		// "8".
		assertEquals(digitsAndSpace + digitsAndSpace % 2, TextBitmap.getTextWidth2("1 2"));
		assertEquals(width("8") + width("8") % 2, TextBitmap.getTextWidth2(" "));
		TextBitmap.charWidthAddition.put("x", -1000);
		assertEquals("never below zero", 0, TextBitmap.getTextWidth2("x"));

		Rect ink = new Rect();
		paint.getTextBounds("测", 0, 1, ink);
		int one = width("1");
		// The result is "width,height": the width follows the getTextWidth rules with the ink of
		// one "1", and the height is the ideograph's ink height.
		assertEquals((one + ideograph / 2 - 4 + 2 * 2) + "," + ink.height(), TextBitmap.getTextSizeWithFont("1 1", null,
				(int) paint.getTextSize()));
	}
}
