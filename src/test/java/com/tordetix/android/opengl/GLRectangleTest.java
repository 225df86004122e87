/*
 * Rectangles are given as x, y, width and height and compared with equals.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The clip rules GLGraphics rests on: what a clip contains, what it touches, and what is left
 * when two clips are intersected.
 */
public class GLRectangleTest {

	@Test
	public void containsKeepsRightAndBottomEdgesOutsideForPointsOnly() {
		// This rectangle spans x 10 to 40 and y 20 to 60. A point at x 40 lies on the right edge
		// and counts as outside. The rectangle contains itself whole, but not one a pixel wider.
		GLRectangle r = new GLRectangle(10, 20, 30, 40);
		assertTrue(r.contains(10, 20));
		assertTrue(r.contains(39, 59));
		assertFalse(r.contains(40, 59));
		assertFalse(r.contains(9, 30));

		assertTrue(r.contains(10, 20, 30, 40));
		assertFalse(r.contains(10, 20, 31, 40));
		assertFalse(r.contains(new GLRectangle(9, 20, 5, 5)));
	}

	@Test
	public void rectanglesSharingOnlyAnEdgeDoNotIntersect() {
		GLRectangle r = new GLRectangle(0, 0, 10, 10);
		// Touching at x = 10 is no intersection, while overlapping by one pixel at (9, 9) is.
		assertFalse(r.intersects(10, 0, 5, 5));
		assertTrue(r.intersects(9, 9, 5, 5));
		// A zero-size rectangle still counts as intersecting itself.
		GLRectangle empty = new GLRectangle(3, 3, 0, 0);
		assertTrue(empty.intersects(empty));
	}

	@Test
	public void intersectionClampsAndEmptiesToTheOrigin() {
		GLRectangle r = new GLRectangle(0, 0, 10, 10);
		// intersect changes r in place: x 5 to 10 and y 0 to 5 give (5, 0, 5, 5).
		r.intersect(new GLRectangle(5, -5, 10, 10));
		assertEquals(new GLRectangle(5, 0, 5, 5), r);

		// Disjoint rectangles give (0, 0, 0, 0), not an empty rectangle at either one's position.
		GLRectangle apart = new GLRectangle(0, 0, 10, 10).intersection(new GLRectangle(20, 20, 5, 5));
		assertEquals(new GLRectangle(0, 0, 0, 0), apart);
		assertTrue(apart.isEmpty());
	}

	@Test
	public void unionAndAddSpanBothRectangles() {
		GLRectangle a = new GLRectangle(0, 0, 10, 10);
		// union returns a new rectangle and leaves a unchanged. add grows a in place, and even a
		// zero-size rectangle at (30, 30) stretches it to that corner.
		GLRectangle u = a.union(new GLRectangle(5, -5, 10, 10));
		assertEquals(new GLRectangle(0, -5, 15, 15), u);
		assertEquals(new GLRectangle(0, 0, 10, 10), a);

		a.add(new GLRectangle(30, 30, 0, 0));
		assertEquals(new GLRectangle(0, 0, 30, 30), a);
	}
}
