/*
 * Boxes are {x, y, width, height}; mergeBox widens the first box to span both, ignores a zero-size
 * box and copies into an empty one.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The box merge PipAnimateSet sizes its animations with.
 */
public class MathUtilTest {

	@Test
	public void mergeBoxSpansBothAndSkipsEmptyBoxes() {
		int[] box = {0, 0, 10, 10};
		MathUtil.mergeBox(box, new int[] {5, 5, 10, 10});
		assertArrayEquals(new int[] {0, 0, 15, 15}, box);

		MathUtil.mergeBox(box, new int[] {-100, -100, 0, 0});
		assertArrayEquals(new int[] {0, 0, 15, 15}, box);

		int[] empty = {0, 0, 0, 0};
		MathUtil.mergeBox(empty, new int[] {-4, 2, 3, 5});
		assertArrayEquals(new int[] {-4, 2, 3, 5}, empty);

		MathUtil.mergeBox(empty, new int[] {-10, 4, 2, 2});
		// Left is min(-4, -10) = -10 and right max(-1, -8) = -1, so width 9; top min(2, 4) = 2 and
		// bottom max(7, 6) = 7, so height 5.
		assertArrayEquals(new int[] {-10, 2, 9, 5}, empty);
	}
}
