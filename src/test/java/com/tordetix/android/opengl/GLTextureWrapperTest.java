/*
 * Checks GLTextureWrapper's area list on a 128 x 128 texture, and the twelve texture coordinates
 * getAreaParam writes for each transform, compared as raw float bits.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Texture areas and the flipped copies drawTexture asks for by transform.
 */
public class GLTextureWrapperTest {

	/**
	 * Encodes two triangles' s, t pairs as raw float bits, the way the wrapper writes them into an
	 * int array. The first triangle's corners are (s, t), (s2, t) and (s, t2); the second's are
	 * (s2, t), (s, t2) and (s2, t2).
	 */
	private static int[] st(float s, float t, float s2, float t2) {
		int a = Float.floatToRawIntBits(s), b = Float.floatToRawIntBits(t);
		int c = Float.floatToRawIntBits(s2), d = Float.floatToRawIntBits(t2);
		return new int[] {a, b, c, b, a, d, c, b, a, d, c, d};
	}

	@Test
	public void areasAreStoredFlippedVerticallyAndMirroredByTransform() {
		GLTexture texture = new GLMutableTexture(128, 128);
		GLTextureWrapper w = new GLTextureWrapper(texture, 2);
		// defineArea returns the new area's index, counting from 0.
		assertEquals(0, w.defineArea(0, 0, 64, 32));
		w.defineArea(0, 32, 8, 8);
		// the store grows past the size given
		assertEquals(2, w.defineArea(64, 32, 32, 64));
		assertEquals(3, w.getAreaCount());
		assertEquals(64, w.getAreaX(2));
		assertEquals(64, w.getAreaHeight(2));
		GLTextureWrapper single = new GLTextureWrapper(texture, 1);
		single.defineArea(0, 0, 8, 8);
		// Area indexes run 0, 1 and so on: after area 0 the next one is 1.
		assertEquals("a store of one area grows too", 1, single.defineArea(8, 0, 8, 8));

		int[] dest = new int[12];
		// Area 0 is 64 x 32 at the origin of the 128 square, so s runs from 0 to 0.5 and t is
		// stored flipped, from 0.25 to 0. Transform 1 swaps the t ends, 2 swaps the s ends, and 3
		// swaps both.
		w.getAreaParam(0, 0, dest, 0);
		assertArrayEquals(st(0f, 0.25f, 0.5f, 0f), dest);
		w.getAreaParam(0, 1, dest, 0);
		assertArrayEquals("mirrored top to bottom", st(0f, 0f, 0.5f, 0.25f), dest);
		w.getAreaParam(0, 2, dest, 0);
		assertArrayEquals("mirrored left to right", st(0.5f, 0.25f, 0f, 0f), dest);
		w.getAreaParam(0, 3, dest, 0);
		assertArrayEquals("turned half round", st(0.5f, 0f, 0f, 0.25f), dest);
	}
}
