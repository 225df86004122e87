/*
 * Per-piece rotation, anchor, scale and color record filled by PieceTransformExtension.
 */
package com.tordetix.mango.animate;

public class PieceTransform {
	public int rotate;
	public int anchorx;
	public int anchory;
	/**缩放的X比例 10为单位，10表示0.1倍*/
	public int scalex;
	/**缩放的Y比例 10为单位，10表示0.1倍*/
	public int scaley;
	public int color;
}
