package com.tordetix.android.opengl;

/**
 * Reads back what a GLGraphics recorded, for tests outside this package.
 */
public class Recorded {
	/**
	 * The x, y pairs of one finished draw, in GL space (y upward).
	 */
	public static short[] vertices(GLGraphics g, int paint, int atom) {
		GLPaint p = g.paints.get(paint);
		p.endDraw();
		GLPaint.AtomicPaint a = p.atomics.get(atom);
		short[] v = new short[a.vertexCount * 2];
		for (int i = 0; i < v.length; i++)
			v[i] = a.vertexPointer.getBuffer().get(i);
		return v;
	}

	/**
	 * The translation a batch is drawn with.
	 */
	public static float[] translation(GLGraphics g, int paint) {
		GLPaint p = g.paints.get(paint);
		return new float[] {p.getTranslateX(), p.getTranslateY()};
	}
}
