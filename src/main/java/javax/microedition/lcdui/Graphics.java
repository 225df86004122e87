/*
 * Holds the font and stroke style itself and routes substring, char-array and single-char drawing
 * through drawString, so a subclass implements only the abstract primitives and keeps its own
 * translation, clip and colour.
 */
package javax.microedition.lcdui;

/**
 * The drawing surface of the lcdui layer. GLGraphics draws through OpenGL and BufferGraphics
 * records calls for a later replay; the anchor constants keep their J2ME values.
 */
public abstract class Graphics {
	/**
	 * Anchor bits are ORed, one horizontal and one vertical; PipImage.draw, for example, moves x
	 * left by the full width for RIGHT and by half for HCENTER, so a 40-wide frame at x 100 with
	 * HCENTER starts at 80.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Null until setFont is called.
	 */
	private Font font;
	private int strokeStyle;

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setStrokeStyle(int style) {
		strokeStyle = style;
	}

	public int getStrokeStyle() {
		return strokeStyle;
	}

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		// Draws the characters from offset to offset+len-1; offset 2, len 3 of "abcdef" draws
		// "cde", and a range past the end throws.
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		// The String constructor copies length chars from offset and throws if they run past the
		// array.
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	/**
	 * Releases what the surface holds; a surface that holds nothing keeps this empty body.
	 */
	public void destroy() {
	}

	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract void setClip(int x, int y, int width, int height);

	public abstract int getColor();

	public abstract void setColor(int red, int green, int blue);

	public abstract void setColor(int a, int b, int c, int d);

	public abstract void setColor(int rgb);

	public abstract void setGrayScale(int value);

	public abstract int getRedComponent();

	public abstract int getGreenComponent();

	public abstract int getBlueComponent();

	public abstract int getGrayScale();

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawImage(Image img, int x, int y, int anchor, float scale);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * Rows are scanLength apart in rgbData, starting at offset; processAlpha decides whether each
	 * pixel's top byte is used as alpha or the pixel is drawn opaque.
	 */
	public abstract void drawRGB(int[] rgbData, int offset, int scanLength, int x, int y, int width,
			int height, boolean processAlpha);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	/**
	 * Transforms 4 and up turn the region a quarter, so its width and height swap on screen, as
	 * PipImage.draw accounts for.
	 */
	public abstract void drawRegion(Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor);
}
