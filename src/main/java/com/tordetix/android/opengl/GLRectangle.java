package com.tordetix.android.opengl;

/**
 * The <code>GLRectangle</code> class enables defining a rectangle on simple int x, y coordinates.
 */
public class GLRectangle {
	/**
	 * The X coordinate of the rectangle.
	 */
	public int x;
	
	/**
	 * The Y coordinate of the rectangle.
	 */
	public int y;
	
	/**
	 * The width of the rectangle.
	 */
	public int width;
	
	/**
	 * The height of the rectangle.
	 */
	public int height;
	
	/**
	 * Creates a GLRectangle with given parameter.
	 * 
	 * @param x the value of x.
	 * @param y the value of y.
	 * @param width the width of the rectangle.
	 * @param height the height of the rectangle.
	 */
	public GLRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Extends rectangle to include specified rectangle.
	 * 
	 * @param rect the input rectangle.
	 */
	public void add (GLRectangle rect) {
		// The result spans both rectangles even when either is empty, so adding a zero-size
		// rectangle at a distant point still stretches this one to reach it.
		int nx1 = x < rect.x ? x : rect.x;
		int ny1 = y < rect.y ? y : rect.y;
		int nx2;
		int ny2;
		// Compares right edges rather than widths, e.g. {0,0,10,10} add {5,0,10,10} gives right
		// edge 15 and width 15.
		if (x + width <= rect.x + rect.width) {
			nx2 = rect.x + rect.width;
		} else {
			nx2 = x + width;
		}

		if (y + height <= rect.y + rect.height) {
			ny2 = rect.y + rect.height;
		} else {
			ny2 = y + height;
		}

		x = nx1;
		y = ny1;
		width = nx2 - nx1;
		height = ny2 - ny1;
	}

	
	/**
	 * Returns true if pixel (px, py) is inside this rectangle, otherwise false.
	 * 
	 * @param px pixel to check
	 * @param py pixel to check
	 * @return true if pixel (px, py) is inside this rectangle,
	 * false if pixel (px, py) is not inside this rectangle.
	 */
	public boolean contains (int px, int py) {
		// Rejecting points left of or above the origin first keeps the later subtraction from
		// passing a negative offset as inside.
		if (px < x || py < y) {
			return false;
		}
		// The right and bottom edges are exclusive: in {0,0,10,10}, x 9 is inside and x 10 is not.
		return px - x < width && py - y < height;
	}

	/**
	 * Returns true if the rectangle defined by px,py,pw,ph is inside this rectangle, otherwise false.
	 * 
	 * @param px rectangle to check
	 * @param py rectangle to check
	 * @param pw rectangle to check
	 * @param ph rectangle to check
	 * @return true if the rectangle defined by px,py,pw,ph is inside this rectangle,
	 * false if the rectangle defined by px,py,pw,ph is not inside this rectangle.
	 */
	public boolean contains (int px, int py, int pw, int ph) {
		if (px < x || py < y) {
			return false;
		}
		// Unlike the point test, edges may coincide here, so a rectangle equal to this one is
		// contained.
		return px + pw <= x + width && py + ph <= y + height;
	}

	/**
	 * Returns true if rectangle specified by input rectangle is inside this rectangle, otherwise false.
	 * 
	 * @param rect rectangle to check
	 * @return true if rectangle specified by input rectangle is inside this rectangle,
	 * false if rectangle specified by input rectangle is not inside this rectangle.
	 */
	public boolean contains (GLRectangle rect) {
		if (rect.x < x || rect.y < y) {
			return false;
		}
		return (rect.x + rect.width <= x + width) && (rect.y + rect.height <= y + height);
	}

	/**
	 * Checks through GLRectangle.width, height, x and y.
	 */
	public boolean equals (Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GLRectangle)) {
			return false;
		}
		GLRectangle rect = (GLRectangle)obj;
		return rect.x == x && rect.y == y && rect.width == width && rect.height == height;
	}

	/**
	 * Returns an int hash code for this rectangle.
	 */
	public int hashCode () {
		// XOR lets different rectangles share a hash, e.g. {1,2,3,4} and {2,1,4,3}; equality still
		// separates them.
		return x ^ y ^ width ^ height;
	}

	/**
	 * Intersects this rectangle with the rectangle specified by input rectangle.
	 * This rectangle is modified to the intersection of this rectangle and the rectangle specified by input rectangle.
	 * 
	 * @param rect the input rectange.
	 */
	public void intersect (GLRectangle rect) {
		// Intersecting a rectangle with itself leaves it unchanged, so the work is skipped.
		if (this == rect) {
			return;
		}

		int r1 = x;
		int s1 = y;
		int r2 = x + width;
		int s2 = y + height;

		int r3 = rect.x;
		int s3 = rect.y;
		int r4 = rect.x + rect.width;
		int s4 = rect.y + rect.height;

		if (r1 < r3) {
			r1 = r3;
		}
		if (s1 < s3) {
			s1 = s3;
		}
		// Both corners are clamped into the other rectangle, so r1..r2 is the shared span if one
		// exists.
		if (r2 >= r4) {
			r2 = r4;
		}
		if (s2 >= s4) {
			s2 = s4;
		}

		// With no overlap the result becomes {0,0,0,0} instead of keeping a negative size;
		// touching edges give width 0 at the shared edge.
		x = r2 < r1 ? 0 : r1;
		y = s2 < s1 ? 0 : s1;
		width = r2 < r1 ? 0 : r2 - r1;
		height = s2 < s1 ? 0 : s2 - s1;
	}

	/**
	 * Returns this rectangles intersection with the rectangle specified by input rectangle.
	 * 
	 * @param rect the input rectange.
	 * @return the intersection of this rectangle and the rectangle specified by input rectangle.
	 */
	public GLRectangle intersection (GLRectangle rect) {
		// Returns a copy, so changing the result never alters this rectangle.
		if (this == rect) {
			return new GLRectangle(x, y, width, height);
		}

		int r1 = x;
		int s1 = y;
		int r2 = x + width;
		int s2 = y + height;

		int r3 = rect.x;
		int s3 = rect.y;
		int r4 = rect.x + rect.width;
		int s4 = rect.y + rect.height;

		if (r1 < r3) {
			r1 = r3;
		}
		if (s1 < s3) {
			s1 = s3;
		}
		if (r2 >= r4) {
			r2 = r4;
		}
		if (s2 >= s4) {
			s2 = s4;
		}

		// Same clamping as intersect, but this rectangle is left untouched.
		return new GLRectangle(r2 < r1 ? 0 : r1, s2 < s1 ? 0 : s1, r2 < r1 ? 0 : r2 - r1, s2 < s1 ? 0 : s2 - s1);
	}

	/**
	 * Returns true if the rectangle defined by px,py,pw,ph intersects this rectangle.
	 * 
	 * @param px the rectangle input parameter.
	 * @param py the rectangle input parameter.
	 * @param pw the rectangle input parameter.
	 * @param ph the rectangle input parameter.
	 * @return true if the rectangle defined by px,py,pw,ph intersects this rectangle.
	 */
	public boolean intersects (int px, int py, int pw, int ph) {
		// Strict comparisons mean rectangles that only share an edge do not intersect.
		return px < x + width && py < y + height && px + pw > x && py + ph > y;
	}

	/**
	 * Returns true if input rectangle intersects this rectangle.
	 * 
	 * @param rect the input rectangle.
	 * @return true if input rectangle intersects this rectangle.
	 */
	public boolean intersects (GLRectangle rect) {
		// A rectangle always counts as intersecting itself, even when its size is zero.
		return rect == this || intersects(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Returns true if rectangle size is zero or negative, else false.
	 * 
	 * @return true if rectangle size is zero or negative, else false.
	 */
	public boolean isEmpty () {
		return width <= 0 || height <= 0;
	}

	/**
	 * The <code>toString</code> method inherited from <code>Object</code>.
	 *
	 * @return a string representation of this object
	 */
	public String toString () {
		return "Rectangle {" + x + ", " + y + ", " + width + ", " + height + "}";
	}

	/**
	 * Returns this rectangles union with the rectangle specified by input rectangle.
	 * 
	 * @param rect the rectange to merge with.
	 * @return the union of this rectangle and the rectangle specified by input rectangle.
	 */
	public GLRectangle union (GLRectangle rect) {
		int r1 = x < rect.x ? x : rect.x;
		int s1 = y < rect.y ? y : rect.y;
		int r2;
		int s2;
		if (x + width <= rect.x + rect.width) {
			r2 = rect.x + rect.width;
		} else {
			r2 = x + width;
		}

		if (y + height <= rect.y + rect.height) {
			s2 = rect.y + rect.height;
		} else {
			s2 = y + height;
		}

		// Same bounds as add, but returned as a new rectangle, leaving both inputs unchanged.
		return new GLRectangle(r1, s1, r2 - r1, s2 - s1);
	}
}
