package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A font is an Android Paint carrying the typeface and the text size in pixels.
 */
public class Font {
	public static final int SIZE_LARGE = 16;

	private static Font defaultFont;

	private final Paint typefacePaint;

	private Font(Typeface typeface, int pixelSize) {
		typefacePaint = new Paint();
		typefacePaint.setTypeface(typeface);
		// Pixels, not scaled for screen density.
		typefacePaint.setTextSize(pixelSize);
		typefacePaint.setAntiAlias(true);
	}

	/**
	 * The system's default typeface at SIZE_LARGE pixels.
	 */
	public static synchronized Font getDefaultFont() {
		// One shared default font, made on first use; synchronized so only one is made.
		if (defaultFont == null) {
			defaultFont = new Font(Typeface.DEFAULT, SIZE_LARGE);
		}
		return defaultFont;
	}

	public Paint getTypefacePaint() {
		return typefacePaint;
	}
}
