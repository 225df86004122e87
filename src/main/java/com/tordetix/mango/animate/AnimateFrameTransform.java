/*
 * Per-frame transform record that AnimateFrameTransformExtension fills from its byte block.
 */
package com.tordetix.mango.animate;

public class AnimateFrameTransform {
    public boolean transform;
	public int speedFactor;
	public int delay;
	public int rotate;
	public int scalex;
	public int scaley;
	public int color;
}
