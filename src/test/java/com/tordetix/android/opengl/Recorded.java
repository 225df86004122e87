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
		// endDraw closes the open batch, so the last draw is among the atomics.
		p.endDraw();
		GLPaint.AtomicPaint a = p.atomics.get(atom);
		short[] v = new short[a.vertexCount * 2];
		for (int i = 0; i < v.length; i++)
			v[i] = a.vertexPointer.getBuffer().get(i);
		return v;
	}

	/**
	 * The left, right, top and bottom of one finished draw, in screen space (y downward).
	 */
	public static int[] box(GLGraphics g, int paint, int atom) {
		short[] v = vertices(g, paint, atom);
		// Starting from the extremes, the first vertex sets all four bounds.
		int[] box = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
		for (int i = 0; i < v.length; i += 2) {
			box[0] = Math.min(box[0], v[i]);
			box[1] = Math.max(box[1], v[i]);
			// GL y points up, so it is negated to give screen y.
			box[2] = Math.min(box[2], -v[i + 1]);
			box[3] = Math.max(box[3], -v[i + 1]);
		}
		return box;
	}

	/**
	 * The translation a batch is drawn with.
	 */
	public static float[] translation(GLGraphics g, int paint) {
		GLPaint p = g.paints.get(paint);
		return new float[] {p.getTranslateX(), p.getTranslateY()};
	}
}
