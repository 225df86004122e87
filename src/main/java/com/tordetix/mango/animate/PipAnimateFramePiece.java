/*
 * Mutable holder that selectPiece fills in place; PieceTransformExtension reuses one instance.
 */
package com.tordetix.mango.animate;

public class PipAnimateFramePiece {
	public boolean transform;
	public int transition;
	public int rotate;
	public int imageID;
	public int iframe;
	public int anchorx;
	public int anchory;
	public int dx;
	public int dy;
	public int scalex;
	public int scaley;
	public int color;
}
