/*
 * Loads a packed binary animation resource and draws it: frames are lists of pieces, each an image
 * cell from a source ImageSet placed at an offset with an optional transform, and animations are
 * timed sequences of frames with their own offsets. load fills flat frame and animation tables
 * that are reached through per-item start and length arrays, and selectPiece and the animation
 * code unpack bit fields whose layout depends on the two-bit version in the header. Source images
 * come from the resource constructor, the ImageSet[] constructor, setImages, or setImage once no
 * slot is left empty; that marks the set ready and creates the length and box caches that
 * getAnimateLength and getAnimateSize rely on. Drawing flows from drawAnimateFrame to drawFrame or
 * drawFrameTransform and then to drawPiece, with the static animateScale and the per-instance
 * mirror flag applied along the way.
 */
package com.tordetix.mango.animate;

import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Animate resource. Each set contains multiple frames, each frame
 * contains multiple pieces. Pieces may have their own transformation
 */
public class PipAnimateSet {

	/* top-level piece data table. each element is an integer. */
	protected int []frameData;
	/* how many pieces used by each frame */
	protected byte []frameLen;
	/* at which pos of frame data is valid for each frame */
	protected short []framePos;
	/* extend frame data for frame version 2 and 3 */
	protected short []frameData2;

	/* animate table. each element is an integer. */
	protected int []animateData;
	/* extend animate data for animate version 3 */
	protected byte []animateData2;
	/* how many frames used by each animate */
	protected byte []animateLen;
	/* at which pos of animate data is valid for each animate */
	protected short []animatePos;

	public String fileName;
	/**
	 * Two-bit format version from the header (0 to 3); it selects the bit layout used by
	 * selectPiece, findPieceInFrame and the animation entries, and whether frameData2 and
	 * animateData2 exist.
	 */
	private byte version;

	/**
	 * Optional per-piece transforms indexed like frameData; both the array and single entries may
	 * be null, and selectPiece checks both.
	 */
	protected PieceTransform []pieceTransform;
	/**
	 * Optional per-entry animation transforms indexed like animateData; like pieceTransform, the
	 * array or an entry may be null.
	 */
	protected AnimateFrameTransform []animateFrameTransform;
	
	/**
	 * Image names in resource order; a piece's imageID indexes this array and sourceImages.
	 */
	private String []sourceImageNames;
	/**
	 * True once images are supplied; setImage recomputes it on every call.
	 */
	private boolean isReady;
	/**
	 * One slot per name; a null slot is a missing image.
	 */
	private ImageSet []sourceImages;
	
	//default mirror mode is false;
	private boolean isMirror = false; 

	/**
	 * Per-animation bounding box cache; an entry stays null until getAnimateSize computes it.
	 */
	private int [][]animateBox = null;
	/**
	 * Per-animation total delay cache; -1 marks an entry not yet computed.
	 */
	private short []animateLengthCache;
	/**
	 * Global scale in percent, shared by every set because it is static; 50 halves sizes and
	 * offsets when drawing.
	 */
	public static int animateScale = 100; // in percent

	/**
	 * Reads the resource and each image it names through Platform.findResource, binding each
	 * texture under "ui", so the set is ready when construction returns; IO errors from parsing
	 * propagate.
	 */
	public PipAnimateSet(String resName) throws IOException {
			// load resources
		byte []data = Platform.findResource(resName);
		load(new DataInputStream(new ByteArrayInputStream(data)));
		// load necessary image
		sourceImages = new ImageSet[sourceImageNames.length];
		for (int i = 0; i < sourceImages.length; i++) {
			data = Platform.findResource(sourceImageNames[i]);
			sourceImages[i] = new ImageSet(data);
			sourceImages[i].bindTexture("ui", sourceImageNames[i]);
		}
		isReady = true;
		initAnimateBoxCache();
	}
	
	/**
	 * Parsing errors are printed and not rethrown; postLoad is skipped when the caller will supply
	 * images itself.
	 */
	private PipAnimateSet(byte []data, boolean postLoad) {
		try {
			load(new DataInputStream(new ByteArrayInputStream(data)));
			if (postLoad) {
				postLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every image slot starts empty, so the set stays not ready until setImage or setImages fills
	 * it; getMissingImage lists the names still needed.
	 */
	public PipAnimateSet(byte []data) {
		this(data, true);
	}

	/**
	 * The caller's array is used as given, in sourceImageNames order; because it is assigned
	 * before postLoad runs, postLoad takes its non-null branch and marks the set ready.
	 */
	public PipAnimateSet(ImageSet []srcImage, byte []data) {
		this(data, false);
		this.sourceImages = srcImage;
		postLoad();
	}

	/**
	 * Affects later draws only; getAnimateSize and getFrameSize ignore it.
	 */
	public void setMirror(boolean mirror){
		this.isMirror = mirror;
	}
	/**
	 * Collects the names whose slot is still null, in resource order.
	 */
	public String []getMissingImage() {
		Vector missingImages = new Vector();
		for (int i = 0; i < sourceImageNames.length; i++) {
			if (sourceImages[i] == null) {
				missingImages.addElement(sourceImageNames[i]);
			}
		}
		String []names = new String[missingImages.size()];
		missingImages.copyInto(names);
		return names;
	}
	
	public ImageSet getSourceImage(int id){
		return sourceImages[id];
	}
	
	/**
	 * Returns the internal array itself rather than a copy.
	 */
	public String []getAllImageName() {
		return sourceImageNames;
	}
	
	/**
	 * Fills every still-empty slot whose name equals name and recomputes readiness in the same
	 * pass; filled slots are neither replaced nor counted. Example: names {a, b}, both empty;
	 * setImage("a", ...) leaves ready false, and a later setImage("b", ...) makes it true and
	 * creates the caches.
	 */
	public void setImage(String name, ImageSet image) {
		int j;
		isReady = true;
		for (j = 0; j < sourceImageNames.length; j++) {
			if (sourceImages[j] == null) {
				if (name.equals(sourceImageNames[j])) {
					sourceImages[j] = image;
				} else {
					isReady = false;
				}
			}
		}
		if (isReady) {
			initAnimateBoxCache();
		}
	}
	
	public boolean ready() {
		return isReady;
	}

	/**
	 * Replaces all slots at once and marks the set ready unconditionally; the caches are created
	 * only if they do not exist yet.
	 */
	public void setImages(ImageSet []sourceImages) {
		this.sourceImages = sourceImages;
		this.isReady = true;
		initAnimateBoxCache();
	}
	
	/**
	 * Draws one decoded piece at draw point (x, y). Pieces with a transform go through a corner
	 * matrix and GLGraphics.drawTextureFree; plain pieces go through ImageSet.drawFrame.
	 */
	protected void drawPiece(Graphics g, int frameId, PipAnimateFramePiece p, float x, float y, int animRotate, int animScaleX, int animScaleY, int animColor) {
		ImageSet ims = sourceImages[p.imageID];
		// Frame-level rotation, scale or tint can only be applied on the matrix path, so a plain
		// piece is promoted to an identity transform (anchor 0, rotate 0, scale 100, color -1 for
		// no tint).
		if (!p.transform && (animRotate != 0 || animScaleX != 100 || animScaleY != 100 || animColor != -1)) {
			p.transform = true;
			p.anchorx = 0;
			p.anchory = 0;
			p.rotate = 0;
			p.scalex = 100;
			p.scaley = 100;
			p.color = -1;
		}
		
		if (p.transform) {
			// The matrix path needs the GL implementation of Graphics.
			GLGraphics glg = (GLGraphics)g;
			// rotation follow right hand rule, Z+ out of zero point
			float w = ims.getFrameWidth(p.iframe);
			float h = ims.getFrameHeight(p.iframe);
			// Corners are rows (x, y, 1), and each mul multiplies every row by a 3x3 matrix whose
			// last row holds the translation. Steps apply in this order: anchor, mirror bits,
			// piece scale, piece rotation, piece offset, frame scale, frame rotation, global
			// mirror, draw point. Matrices do not commute, so reordering the steps changes the
			// result.
			float m1 [] = {0, h, 1f, w, h, 1f, 0, 0, 1f, w, 0, 1f};
			float m2 [];

			if (p.anchorx != 0 || p.anchory != 0) {
				m2 = new float[] {1f, 0, 0, 0, 1f, 0, -p.anchorx, -p.anchory, 1f};
				mul(m1, 4, 3, m2);
			}
			// Mirror bits negate x or y of every corner; the offset step below adds w or h back so
			// the flipped cell covers the same area.
			if ((p.transition & TRANS_MIRROR) != 0) {
				m1[0] = -m1[0];
				m1[3] = -m1[3];
				m1[6] = -m1[6];
				m1[9] = -m1[9];
			}
			if ((p.transition & TRANS_MIRROR_ROT180) != 0) {
				m1[1] = -m1[1];
				m1[4] = -m1[4];
				m1[7] = -m1[7];
				m1[10] = -m1[10];
			}
			if (p.scalex != 100 || p.scaley != 100 || animateScale != 100) {
				// Piece percent times global percent over 10000: scalex 150 with animateScale 50
				// gives 0.75.
				m2 = new float[] {(p.scalex * animateScale)/10000.0f, 0, 0, 0, (p.scaley * animateScale) / 10000.0f, 0, 0, 0, 1f};
				mul(m1, 4, 3, m2);
			}
			if (p.rotate != 0) {
				// Normalizes any integer angle into 0 to 359, so -90 becomes 270; MathUtil.sin and
				// cos results are divided by 10000 to give unit values.
				int degree = ((p.rotate % 360) + 360) % 360;
				float sin = MathUtil.sin(degree) / 10000.0f;
				float cos = MathUtil.cos(degree) / 10000.0f;
				m2 = new float[] {cos, -sin, 0, sin, cos, 0, 0, 0, 1f};
				mul(m1, 4, 3, m2);
			}
			float nx = p.dx;
			float ny = p.dy;
			if((p.transition &TRANS_MIRROR) != 0){
				nx += w;
			}
			if((p.transition &TRANS_MIRROR_ROT180) != 0){
				ny += h;
			}
			// The piece offset is scaled by animateScale, so pieces keep their relative layout at
			// any global scale.
			m2 = new float[] {1f, 0, 0, 0, 1f, 0, 
								nx*animateScale/100, ny*animateScale/100, 1f };
			
			
			mul(m1, 4, 3, m2);
			// Frame-level scale and rotation come after the piece offset, so they act on the whole
			// frame about the draw point, not on each piece about its own corner.
			if(animScaleX != 100 || animScaleY != 100){
				m2 = new float []{animScaleX/100f, 0, 0, 0, animScaleY/100f, 0, 0, 0, 1f};
				mul(m1, 4, 3, m2);
			}

			if (animRotate != 0) {
				int degree = ((animRotate % 360) + 360) % 360;
				float sin = MathUtil.sin(degree) / 10000.0f;
				float cos = MathUtil.cos(degree) / 10000.0f;
				m2 = new float[] {cos, -sin, 0, sin, cos, 0, 0, 0, 1f};
				mul(m1, 4, 3, m2);
			}
			// Tints combine channel by channel through mulColor; with no frame tint the piece
			// color is passed through unchanged.
			int color = p.color;
			if (animColor != -1) {
				color = mulColor(color, animColor);
			}

			// Global mirror negates x after every piece transform, flipping the whole frame about
			// the draw point.
			if(isMirror){
				m1[0] = -m1[0];
				m1[3] = -m1[3];
				m1[6] = -m1[6];
				m1[9] = -m1[9];
			}
			m1[0] += x;
			m1[3] += x;
			m1[6] += x;
			m1[9] += x;
			m1[1] += y;
			m1[4] += y;
			m1[7] += y;
			m1[10] += y;
			
			m1[1] = -m1[1];
			m1[4] = -m1[4];
			m1[7] = -m1[7];
			m1[10] = -m1[10];

			glg.drawTextureFree(ims.getTexture(), p.iframe,
					(int)m1[0], (int)m1[1],
					(int)m1[3], (int)m1[4],
					(int)m1[6], (int)m1[7],
					(int)m1[9], (int)m1[10],
					color);
		} else {
			// On the plain path, mirroring negates the offset and swaps the transform for its
			// mirrored pair; the callers in this class refill p with selectPiece before each call.
			if(isMirror){
				p.dx = -p.dx;
				p.transition = getTransMirror(p.transition);
				
			}
			
			if (animateScale == 100) {
				ims.drawFrame(g, p.iframe, (int)(x + p.dx), (int)(y + p.dy), p.transition, isMirror);
			} else {
				int w = ims.getFrameWidth(p.iframe);
				int h = ims.getFrameHeight(p.iframe);
				// Transforms 4 and above (MIRROR_ROT270, ROT90, ROT270, MIRROR_ROT90) turn the
				// cell a quarter turn, so the drawn width and height swap.
				if (p.transition >= 4) {
					int tmp = w;
					w = h;
					h = tmp;
				}
				w = w * animateScale / 100;
				h = h * animateScale / 100;
				// 20 and 24 equal Graphics.TOP|LEFT and Graphics.TOP|RIGHT; the right-anchored
				// value is used when mirrored.
				ims.drawFrame(g, p.iframe, (int)(x + p.dx * animateScale / 100), (int)(y + p.dy * animateScale / 100), w, h, p.transition, isMirror?24:20);
			}
		}
	}

	/**
	 * Maps each transform to its mirrored counterpart, and applying it twice gives back the input:
	 * TRANS_ROT90 (5) becomes TRANS_MIRROR_ROT270 (4) and back. Values outside the eight constants
	 * are returned unchanged.
	 */
	public static int getTransMirror(int trans) {
		switch (trans) {
		case PipAnimateSet.TRANS_NONE: return PipAnimateSet.TRANS_MIRROR;
		case PipAnimateSet.TRANS_ROT180: return PipAnimateSet.TRANS_MIRROR_ROT180;
		case PipAnimateSet.TRANS_MIRROR: return PipAnimateSet.TRANS_NONE;
		case PipAnimateSet.TRANS_MIRROR_ROT180: return PipAnimateSet.TRANS_ROT180;
		case PipAnimateSet.TRANS_ROT90: return PipAnimateSet.TRANS_MIRROR_ROT270;
		case PipAnimateSet.TRANS_MIRROR_ROT270: return PipAnimateSet.TRANS_ROT90;
		case PipAnimateSet.TRANS_ROT270: return PipAnimateSet.TRANS_MIRROR_ROT90;
		case PipAnimateSet.TRANS_MIRROR_ROT90: return PipAnimateSet.TRANS_ROT270;			
		}
		return trans;
	}
	
	
	/**
	 * Draws the pieces of frame id in table order, reusing one scratch piece. The length byte is
	 * read unsigned, so a frame holds up to 255 pieces.
	 */
	public void drawFrame(Graphics g, int id, int x, int y, int animRotate, int animScaleX, int animScaleY, int animColor) {
		int start = framePos[id];
		int end = start + (frameLen[id] & 0xff);

		PipAnimateFramePiece p = new PipAnimateFramePiece();
		for (int i = start; i < end; i++) {
			selectPiece(i, true, p);
			drawPiece(g, id, p, x, y, animRotate, animScaleX, animScaleY, animColor);
		}
	}

	/**
	 * Returns the first piece of frameId with the same image, cell and transform. Only those
	 * fields are unpacked while searching (versions 1 and 2 share their layout), and the full
	 * piece, with any extension, is decoded into p only on a match. On false, p holds partial
	 * data.
	 */
	protected boolean findPieceInFrame(int frameId, int imageId, int iframe, int transition, PipAnimateFramePiece p) {
		int start = framePos[frameId];
		int end = start + (frameLen[frameId] & 0xff);

		for (int i = start; i < end; i++) {
			int dd = frameData[i];
			switch (version) {
			case 0:
				p.imageID = (dd >> 29) & 0x07;
				p.iframe = (dd >> 21) & 0xff;
				p.transition = (dd >> 18) & 0x07;
				break;
			case 1:
				p.imageID = (dd >> 27) & 0x1f;
				p.iframe = (dd >> 19) & 0xff;
				p.transition = (dd >> 16) & 0x07;
				break;
			case 2: {
				p.imageID = (dd >> 27) & 0x1f;
				p.iframe = (dd >> 19) & 0xff;
				p.transition = (dd >> 16) & 0x07;
				break;
			}
			case 3: {
				p.imageID = (dd >> 27) & 0x1f;
				p.iframe = (dd >> 15) & 0xfff;
				p.transition = (dd >> 12) & 0x07;
				break;
			}
			}
			if (
					p.imageID == imageId &&
					p.iframe == iframe &&
					p.transition == transition) {
				selectPiece(i, true, p);
				return true;
			}
		}
		return false;
	}

	/*
	 * Draw the frame with transform effect.
	 * Parameter t(from 0.0 to 1.0) means the percent from the beginning frame to the end frame
	 */

	protected void drawFrameTransform(Graphics g, int frame1, float x, float y, int frame2, float t, int animRotate, int animScaleX, int animScaleY, int animColor) {
		// Each piece of frame1 is paired with the first piece of frame2 that has the same image,
		// cell and transform; r is a scratch piece reused across the loop.
		int start = framePos[frame1];
		int end = start + (frameLen[frame1] & 0xff);
		PipAnimateFramePiece p = new PipAnimateFramePiece();

		PipAnimateFramePiece r = new PipAnimateFramePiece();

		for (int i = start; i < end; i++) {
			selectPiece(i, true, p);
			boolean has_r = false;
			if(frame2 != -1){
				has_r = findPieceInFrame(frame2, p.imageID, p.iframe, p.transition, r);
			}

			// Every piece is forced onto the matrix path so interpolated rotation, scale and color
			// can be drawn even when neither end has a transform.
			if (!p.transform) {
				p.transform = true;
				p.anchorx = 0;
				p.anchory = 0;
				p.rotate = 0;
				p.scalex = 100;
				p.scaley = 100;
				p.color = -1;
			}
			if (has_r && !r.transform) {
				r.transform = true;
				r.anchorx = 0;
				r.anchory = 0;
				r.rotate = 0;
				r.scalex = 100;
				r.scaley = 100;
				r.color = -1;
			}
			
			if (has_r) {
				// Offset, rotation, scale and color move from frame1's values toward the match's
				// values; anchors stay those of frame1.
				p.dx = getInternValue(p.dx, r.dx, t);
				p.dy = getInternValue(p.dy, r.dy, t);
				p.rotate = getInternValue(p.rotate, r.rotate, t);
				p.scalex = getInternValue(p.scalex, r.scalex, t);
				p.scaley = getInternValue(p.scaley, r.scaley, t);
				p.color = getInternColor(p.color, r.color, t);
			} else {
				// With no match (including frame2 == -1) the piece keeps its place and its alpha
				// fades toward 0 as t nears 1: color -1 at t = 0.5 gives alpha 127.
				p.color = getInternColor(p.color, p.color & 0xffffff, t);
			}
			
			drawPiece(g, frame1, p, x, y, animRotate, animScaleX, animScaleY, animColor);
		}
	}

	/* return number of logic-frames to stay */
	public int getFrameDelay(int animId) {
		// The argument indexes animateData and animateFrameTransform entries, and callers pass
		// entry positions. An extension's delay takes priority; otherwise the delay is the low 4
		// bits, 0 to 15 ticks.
		if (animateFrameTransform != null && animateFrameTransform[animId] != null) {
			return animateFrameTransform[animId].delay;
		} else {
			return animateData[animId] & 0xf;
		}
	}

	/**
	 * Entries are laid end to end by their delays, and only the entry with start <= delta < start
	 * + delay is drawn. Delays 2 and 3 with delta 3 select the second entry at offset 1, and a
	 * delta at or past the total draws nothing.
	 */
	public void drawAnimateFrame(Graphics g, int animId, int delta, int x, int y) {
		int start = this.animatePos[animId];
		int end = start + (this.animateLen[animId] & 0xff);
		int tmp = 0;
		for (int i = start; i < end; i++) {

			int dd = animateData[i];
			int delay = getFrameDelay(i);
			if (delta < tmp || delta >= tmp + delay) {
				tmp += delay;
				continue;
			}

			// Entry layout: frame in bits 24 to 31 (version 3 adds a high byte from animateData2),
			// dx in bits 14 to 23 and dy in bits 4 to 13 as signed 10-bit values, delay in bits 0
			// to 3.
			int frame = (dd >> 24) & 0xff;
			if (version == 3) {
				frame |= animateData2[i] << 8;
			}

			int dx = (dd >> 14) & 0x3ff;
			// Sign-extends 10 bits: raw 0x3ff becomes -1, and 0x200 becomes -512.
			if (dx > 0x1ff) {
				dx = dx - 0x400;
			}
			int dy = (dd >> 4) & 0x3ff;
			if (dy > 0x1ff) {
				dy = dy - 0x400;
			}

			// A tweened entry computes an eased progress t toward the next entry from the tick
			// offset within this entry.
			if (animateFrameTransform != null && animateFrameTransform[i] != null && animateFrameTransform[i].transform) {
				float factor = animateFrameTransform[i].speedFactor / 100.0f;
				int offset = delta - tmp;

				// the step grows linearly from "first" to first * factor over the delay;
				// t is the sum of the steps taken so far
				float first = 2.0f / (delay * (factor + 1.0f));
				// A delay of 1 makes all 0; the only offset is then 0, and so are step and t.
				int all = delay - 1;
				float step = all == 0 ? 0 : (factor - 1) * first / all;
				// Sum of the first offset terms of the arithmetic step series. speedFactor 100
				// gives step 0 and t = offset / delay. speedFactor 300 with delay 4 gives first
				// 0.125, step about 0.083, and t = 0.625 at offset 3; summed over the whole delay
				// the steps reach 1.
				float t = (first + (step * (offset - 1) + first)) * offset / 2.0f;

				// With a following entry, the position slides toward that entry's offset.
				// Frame-level rotation, scale and color blend only when both entries show the same
				// frame, using 0, 100, 100 and -1 when the next entry has no extension.
				if (i < end - 1) {
					int npoint = animateData[i + 1];
					int r_frame = (npoint >> 24) & 0xff;
					if (version == 3) {
						r_frame |= animateData2[i + 1] << 8;
					}

					AnimateFrameTransform xform = animateFrameTransform[i + 1];

					int r_dx = (npoint >> 14) & 0x3ff;
					if (r_dx > 0x1ff) {
						r_dx -= 0x400;
					}

					int r_dy = (npoint >> 4) & 0x3ff;
					if (r_dy > 0x1ff) {
						r_dy -= 0x400;
					}

					float fdx = dx + (r_dx - dx) * t;
					float fdy = dy + (r_dy - dy) * t;
					// Mirroring subtracts the scaled offset so the animation flips about x.
					float px = isMirror ? x - fdx * animateScale / 100.0f : x + fdx * animateScale / 100.0f;
					float py = y + fdy * animateScale / 100.0f;

					if (r_frame == frame) {
						int rotate = getInternValue(animateFrameTransform[i].rotate, xform == null ? 0 : xform.rotate, t);
						int scalex = getInternValue(animateFrameTransform[i].scalex, xform == null ? 100 : xform.scalex, t);
						int scaley = getInternValue(animateFrameTransform[i].scaley, xform == null ? 100 : xform.scaley, t);
						int color = getInternColor(animateFrameTransform[i].color, xform == null ? -1 : xform.color, t);
						drawFrameTransform(g, frame, px, py, r_frame, t, rotate, scalex, scaley, color);
					} else {
						drawFrameTransform(g, frame, px, py, r_frame, t, animateFrameTransform[i].rotate, animateFrameTransform[i].scalex, animateFrameTransform[i].scaley, animateFrameTransform[i].color);
					}

				} else {

					// The last entry has no target, so frame2 is -1 and every piece fades out over
					// t.
					float fdx = dx;
					drawFrameTransform(g, frame, isMirror ? x - fdx * animateScale / 100.0f : x + fdx * animateScale / 100.0f, y + (float) dy * animateScale / 100.0f, -1, t, animateFrameTransform[i].rotate, animateFrameTransform[i].scalex, animateFrameTransform[i].scaley, animateFrameTransform[i].color);
				}
			} else {
				// Untweened entries with an extension still apply its fixed rotation, scale and
				// color; without one, integer math is used when no global scaling applies.
				if (animateFrameTransform != null && animateFrameTransform[i] != null) {
					
					drawFrame(g, frame, (int)(x + (isMirror?(-dx):dx) * animateScale / 100.0f), (int)(y + dy * animateScale / 100.0f), animateFrameTransform[i].rotate, animateFrameTransform[i].scalex, animateFrameTransform[i].scaley, animateFrameTransform[i].color);
				} else if (animateScale == 100) {
					drawFrame(g, frame, x + (isMirror?(-dx):dx), y + dy, 0, 100, 100, -1);
				} else {
					drawFrame(g, frame, (int)(x + (isMirror?(-dx):dx) * animateScale / 100.0f), (int)(y + dy * animateScale / 100.0f), 0, 100, 100, -1);
				}
			}
			break;
		}		
	}

	/**
	 * Total ticks of an animation, summed over its entries once and then cached. It reads
	 * animateLengthCache, which exists only after initAnimateBoxCache has run.
	 */
	public int getAnimateLength(int animId) {
		short res;
		if ((res = animateLengthCache[animId]) != -1){
			return res;
		}
		res = 0;
		int start = this.animatePos[animId];
		int end = start + (this.animateLen[animId] & 0xff);

		for (int i = start; i < end; i++) {
			res += getFrameDelay(i);

		}
		return animateLengthCache[animId] = res;
	}

	/**
	 * Entry count, with the length byte read unsigned.
	 */
	public int getAnimateFrameCount(int animId) {
		return this.animateLen[animId] & 0xff;
	}

	public int getAnimateCount(){
		return animatePos.length;
	}
	/**
	 * Copies the cached box into result, which must hold at least 4 ints, so callers cannot alter
	 * the cache through it.
	 */
	public int []getAnimateBox(int []result, int animId){
		System.arraycopy(getAnimateSize(animId), 0, result, 0, 4);
		return result;
	}
	/**
	 * Returns the union of every entry's frame box shifted by the entry offset, cached per
	 * animation; the returned array is the cached one itself. Frame sizes come from sourceImages,
	 * so every image must be present.
	 */
	public int []getAnimateSize(int animId) {
		if (animateBox[animId] != null) {
			return animateBox[animId];
		}

		int start = this.animatePos[animId];
		int end = start + (this.animateLen[animId] & 0xff);

		int result[] = {0, 0, 0, 0};
		for (int i = start; i < end; i++) {
			int dd = animateData[i];
			int frame = (dd >> 24) & 0xff;
			if (version == 3) {
				frame |= animateData2[i] << 8;
			}

			// getFrameSize returns a new array on each call, so shifting it in place affects
			// nothing else.
			int box [] = getFrameSize(frame);
			int dx = (dd >> 14) & 0x3ff;
			if (dx > 0x1ff) {
				dx = dx - 0x400;
			}
			int dy = (dd >> 4) & 0x3ff;
			if (dy > 0x1ff) {
				dy = dy - 0x400;
			}
			box[0] += dx;
			box[1] += dy;
			MathUtil.mergeBox(result, box);
		}
		animateBox[animId] = result;
		return result;
	}

	/**
	 * Bounding box {x, y, width, height} of a frame relative to its origin, starting from {0, 0,
	 * 0, 0}. Plain pieces are merged as their offset cell; transformed pieces push their four
	 * corners through the same anchor, mirror, scale, rotation and offset steps as drawPiece,
	 * without global scale, frame effects or mirror.
	 */
	private int []getFrameSize(int id){
		int start = framePos[id];
		int end = start + (frameLen[id] & 0xff);

		int result[] = {0, 0, 0, 0};
		int box[] = new int[4];
		PipAnimateFramePiece p = new PipAnimateFramePiece();

		for (int i = start; i < end; i++) {
			selectPiece(i, true, p);
			int w = sourceImages[p.imageID].getFrameWidth(p.iframe);
			int h = sourceImages[p.imageID].getFrameHeight(p.iframe);
			if (p.transition >= 4) {
				int tmp = w;
				w = h;
				h = tmp;
			}
			if(p.transform){
				float m1 [] = {0, 0, 1f, w, 0, 1f, w, h, 1f, 0, h, 1f};
				float m2 [];
				if (p.anchorx != 0 || p.anchory != 0) {
					m2 = new float[] {1f, 0, 0, 0, 1f, 0, -p.anchorx, -p.anchory, 1f};
					mul(m1, 4, 3, m2);
				}
				if ((p.transition & TRANS_MIRROR) != 0) {
					m1[0] = -m1[0];
					m1[3] = -m1[3];
					m1[6] = -m1[6];
					m1[9] = -m1[9];
				}
				if ((p.transition & TRANS_MIRROR_ROT180) != 0) {
					m1[1] = -m1[1];
					m1[4] = -m1[4];
					m1[7] = -m1[7];
					m1[10] = -m1[10];
				}
				if (p.scalex != 100 || p.scaley != 100) {
					m2 = new float[] {p.scalex/100.0f, 0, 0, 0, p.scaley / 100f, 0, 0, 0, 1f};
					mul(m1, 4, 3, m2);
				}
				if (p.rotate != 0) {
					int degree = ((p.rotate % 360) + 360) % 360;
					float sin = MathUtil.sin(degree) / 10000.0f;
					float cos = MathUtil.cos(degree) / 10000.0f;
					m2 = new float[] {cos, -sin, 0, sin, cos, 0, 0, 0, 1f};
					mul(m1, 4, 3, m2);
				}
				int x = p.dx;
				int y = p.dy;
				float nx = x;
				float ny = y;
				if((p.transition &TRANS_MIRROR) != 0){
					nx += w;
				}
				if((p.transition &TRANS_MIRROR_ROT180) != 0){
					ny += h;
				}
				m2 = new float[] {1f, 0, 0, 0, 1f, 0, nx, ny, 1f };
				mul(m1, 4, 3, m2);
				// grow the box to include every transformed corner
				for (int k = 0; k < m1.length; k += 3) {
					int x1 = (int)m1[k];
					int y1 = (int)m1[k + 1];
					// Growing left or up moves the origin and widens the box by the same amount,
					// so the far edges stay put: {0, 0, 10, 10} with x1 = -4 becomes {-4, 0, 14,
					// 10}.
					if(x1 < result[0]){
						result[2] += result[0] -x1;
						result[0] = x1;
					}
					if(x1 > result[0]+result[2]){
						result[2] = x1 - result[0];
					}
					if(y1 < result[1]){
						result[3] += result[1] -y1;
						result[1] = y1;
					}
					if(y1 > result[1]+result[3]){
						result[3] = y1 - result[1];
					}
				}
			}else{
				box[0] = p.dx;
				box[1] = p.dy;
				box[2] = w;
				box[3] = h;
				MathUtil.mergeBox(result, box);
			}
		}
		return result;
	}
	
	/**
	 * Runs once, since later calls return as soon as the length cache exists; box entries start
	 * null and length entries start at -1.
	 */
	private void initAnimateBoxCache(){
		if(animateLengthCache != null)
			return ;
		int count = getAnimateCount();
		animateBox = new int[count][];
		animateLengthCache = new short[count];
		for(int i=0;i<count;i++){
			animateLengthCache[i] = -1;
		}
	}
	/**
	 * Decodes a modified UTF-8 string prefixed by an unsigned short byte count. A first loop
	 * copies bytes up to the first one above 127; the second loop decodes one-, two- and
	 * three-byte sequences and throws UTFDataFormatException on truncated or malformed input.
	 * chararr is sized by the byte count because every char takes at least one byte.
	 */
	public static final String readUTF(DataInputStream dis) throws IOException {
		int utflen = dis.readUnsignedShort();
		byte bytearr[] = new byte[utflen];
		char chararr[] = new char[utflen];

		int c, char2, char3;
		int count = 0;
		int chararr_count = 0;

		dis.readFully(bytearr, 0, utflen);
		while (count < utflen) {
			c = bytearr[count] & 0xff;
			if (c > 127) {
				break;
			}
			count++;
			chararr[chararr_count++] = (char) c;
		}
		while (count < utflen) {
			c = bytearr[count] & 0xff;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				/*
				 * 0xxxxxxx
				 */
				count++;
				chararr[chararr_count++] = (char) c;
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13: {
				/*
				 * 10xx xxxx / 110x xxxx, followed by 10xx xxxx
				 */
				count += 2;
				if (count > utflen)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				char2 = bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80)
					throw new UTFDataFormatException(
							"malformed input around byte " + count);
				// Bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9; lead bytes with high nibble 8 to
				// 11 also take this branch.
				chararr[chararr_count++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
				break;
			}
			case 14: {
				/*
				 * 1110 xxxx 10xx xxxx 10xx xxxx
				 */
				count += 3;
				if (count > utflen)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				char2 = bytearr[count - 2];
				char3 = bytearr[count - 1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
					throw new UTFDataFormatException(
							"malformed input around byte " + (count - 1));
				chararr[chararr_count++] = (char) (((c & 0x0F) << 12)
						| ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
				break;
			}
			default:
				/*
				 * 1111 xxxx
				 */
				throw new UTFDataFormatException(
						"malformed input around byte " + count);
			}
		}
		// The number of chars produced may be less than utflen
		return new String(chararr, 0, chararr_count);
	}

	/**
	 * Reads, in order: a header short; per frame an unsigned length byte and that many piece ints,
	 * each followed by a short in versions 2 and 3; an animation count byte and per animation a
	 * length byte and entries, with a byte before each int in version 3; an image count byte and
	 * names via readUTF; then optional extensions. Per-item arrays are read first and then packed
	 * into flat tables.
	 */
	private void load(DataInputStream is) throws IOException {
		int dwords[][] = null;
		short words2[][] = null;
		byte bytes[][] = null;

		short header = is.readShort();
		version = (byte)((header >> 14) & 3);
		// The frame count is the low 14 bits of the header. The top 2 bits hold the version.
		framePos = new short[header & 0x3fff];
		frameLen = new byte[framePos.length];
		dwords = new int[framePos.length][];
		if (version == 2 || version == 3) {
			words2 = new short[framePos.length][];
		}
		// read frames
		int len = 0;
		// Each start position is the running total of earlier lengths: frame lengths 3 and 2 give
		// starts 0 and 3 and a frameData of length 5.
		for (int i = 0; i < framePos.length; i++) {
			framePos[i] = (short) len;
			frameLen[i] = is.readByte();
			int flen = frameLen[i] & 0xff;
			dwords[i] = new int[flen];
			if (version == 2 || version == 3) {
				words2[i] = new short[flen];
			}
			for (int j = 0; j < flen; j++) {
				dwords[i][j] = is.readInt();
				if (version == 2 || version == 3) {
					words2[i][j] = is.readShort();
				}
			}
			len += flen;
		}			
		frameData = new int[len];
		for (int i = 0; i < framePos.length; i++) {
			System.arraycopy(dwords[i], 0, frameData, framePos[i], frameLen[i] & 0xff);
		}
		if (version == 2 || version == 3) {
			frameData2 = new short[len];
			for (int i = 0; i < framePos.length; i++) {
				System.arraycopy(words2[i], 0, frameData2, framePos[i], frameLen[i] & 0xff);
			}
		}

		// read animate frames	
		animatePos = new short[is.readByte() & 0xff];
		animateLen = new byte[animatePos.length];
		dwords = new int[animatePos.length][];
		if (version == 3) {
			bytes = new byte[animatePos.length][];
		}
		len = 0;
		for (int i = 0; i < animatePos.length; i++) {
			animatePos[i] = (short) len;
			animateLen[i] = is.readByte();
			int flen = animateLen[i] & 0xff;
			dwords[i] = new int[flen];
			if (version == 3) {
				bytes[i] = new byte[flen];
			}
			for (int j = 0; j < flen; j++) {
				if (version == 3) {
					bytes[i][j] = is.readByte();
				}
				dwords[i][j] = is.readInt();
			}
			len += flen;
		}
		animateData = new int[len];
		for (int i = 0; i < animatePos.length; i++) {
			System.arraycopy(dwords[i], 0, animateData, animatePos[i], animateLen[i] & 0xff);
		}
		if (version == 3) {
			animateData2 = new byte[len];
			for (int i = 0; i < animatePos.length; i++) {
				System.arraycopy(bytes[i], 0, animateData2, animatePos[i], animateLen[i] & 0xff);
			}
		}
		// source image
		int n = is.readByte() & 0xff;
		sourceImageNames = new String[n];
		for (int i = 0; i < n; i++) {
			sourceImageNames[i] = readUTF(is);
		}

		// extension
		int next_extension = 0;
		// Hitting end of stream at the extension count means there are no extensions.
		try {
			next_extension = is.readByte() & 0xff;
		} catch (IOException e) {
			// means, the EOF of old file format
		}
		// Each extension is a 4-byte tag, an unsigned short size and its payload. The payload is
		// read before the tag is checked, so unknown tags are skipped without losing position;
		// PTFM and AFTF payloads go to their extension class, and any failure there becomes an
		// IOException.
		for (int i = 0; i < next_extension; i++) {
			// ext source
			char address[] = new char[4];
			for (int j = 0; j < 4; j++) {
				address[j] = (char) (is.readByte() & 0xff);
			}
			String ext_addr = new String(address);
			byte [] buf = new byte[is.readShort() & 0xffff];
			is.readFully(buf);
			
			PipAnimateSetExtension extension = null;
			if ("PTFM".equals(ext_addr)) {
				extension = new PieceTransformExtension(this);
			} else if ("AFTF".equals(ext_addr)) {
				extension = new AnimateFrameTransformExtension(this);
			} else {
				continue;
			}
			try {
				extension.fromByteArray(buf);
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		}
	}
	
	/**
	 * With no images supplied, empty slots are created and the set stays not ready; otherwise it
	 * is marked ready and the caches are created.
	 */
	private void postLoad() {
		// if sources not fetched, create the array;
		if (sourceImages == null) {
			sourceImages = new ImageSet[sourceImageNames.length];
		} else {
			isReady = true;
		}
		if (isReady) {
			initAnimateBoxCache();
		}
	}

	/**
	 * Unpacks entry index of frameData into p. Version 0 has image in 3 bits at 29, cell in 8 bits
	 * at 21, transform at 18 and signed 9-bit dx and dy. Version 1 has image in 5 bits at 27, cell
	 * at 19, transform at 16 and signed 8-bit dx and dy. Version 2 matches version 1 but takes dx
	 * from the signed low 16 bits and dy from frameData2. Version 3 has cell in 12 bits at 15,
	 * transform at 12 and 14-bit signed dx and dy split across both words.
	 */
	protected void selectPiece(int index, boolean needExt, PipAnimateFramePiece p) {
		int data = frameData[index];
		switch (version) {
		case 0:
			p.imageID = (data >> 29) & 0x07;
			p.iframe = (data >> 21) & 0xff;
			p.transition = (data >> 18) & 0x07;
			p.dx = (data >> 9) & 0x1ff;
			if (p.dx > 0xff) {
				p.dx -= 0x200;
			}
			p.dy = (data) & 0x1ff;
			if (p.dy > 0xff) {
				p.dy -= 0x200;
			}
			break;
		case 1:
			p.imageID = (data >> 27) & 0x1f;
			p.iframe = (data >> 19) & 0xff;
			p.transition = (data >> 16) & 0x07;
			p.dx = (data >> 8) & 0xff;
			if (p.dx > 0x7f) {
				p.dx -= 0x100;
			}
			p.dy = (data) & 0xff;
			if (p.dy > 0x7f) {
				p.dy -= 0x100;
			}
			break;
		case 2: {
			int data2 = (frameData2[index] & 0xffff);
			p.imageID = (data >> 27) & 0x1f;
			p.iframe = (data >> 19) & 0xff;
			p.transition = (data >> 16) & 0x07;
			p.dx = (data & 0xffff);
			if (p.dx > 0x7fff) {
				p.dx -= 0x10000;
			}
			p.dy = (data2);
			if (p.dy > 0x7fff) {
				p.dy -= 0x10000;
			}
			break;
		}
		case 3: {
			int data2 = (frameData2[index] & 0xffff);
			p.imageID = (data >> 27) & 0x1f;
			p.iframe = (data >> 15) & 0xfff;
			p.transition = (data >> 12) & 0x07;

			// dx takes the low 12 bits of data as its high bits and the top 2 bits of data2 as its
			// low bits: 0xfff and 3 give 0x3fff, which becomes -1.
			p.dx = ((data & 0xfff) << 2) | (data2 >> 14);
			if (p.dx > 0x1fff) {
				p.dx -= 0x4000;
			}

			p.dy = (data2 & 0x3fff);
			if (p.dy > 0x1fff) {
				p.dy -= 0x4000;
			}
			break;
		}
		}
		// Extensions apply only to transforms 0 to 3 and only when needExt is set; otherwise
		// transform is cleared so values left in a reused p are ignored.
		if (needExt && p.transition < 4 && pieceTransform != null && pieceTransform[index] != null) {
			PieceTransform xform = pieceTransform[index];
			p.transform = true;
			p.anchorx = xform.anchorx;
			p.anchory = xform.anchory;
			p.rotate = xform.rotate;
			p.scalex = xform.scalex;
			p.scaley = xform.scaley;
			p.color = xform.color;
		} else {
			p.transform = false;
		}

	}

	/**
	 * Bit 0 negates y and bit 1 negates x on drawPiece's matrix path; bit 2 marks the quarter-turn
	 * transforms that swap width and height.
	 */
	public static final int TRANS_NONE = 0x00;
	public static final int TRANS_MIRROR = (0x01 << 1);
	public static final int TRANS_MIRROR_ROT180 = (0x01 << 0);
	public static final int TRANS_ROT90 = (0x01 << 2) + TRANS_MIRROR_ROT180;
	public static final int TRANS_ROT270 = (0x01 << 2) + TRANS_MIRROR;
	public static final int TRANS_ROT180 = TRANS_MIRROR +
	TRANS_MIRROR_ROT180;

	public static final int TRANS_MIRROR_ROT90 = (0x01 << 2) + TRANS_MIRROR + TRANS_MIRROR_ROT180;
	public static final int TRANS_MIRROR_ROT270 = (0x01 << 2);

	/**
	 * Multiplies each of the x rows of m1 (row length y) in place by the y-by-y matrix m2,
	 * treating points as row vectors; the scratch row fits y up to 5. For example, (w, h, 1) times
	 * {1,0,0, 0,1,0, tx,ty,1} gives (w+tx, h+ty, 1).
	 */
	public static void mul(float m1[], int x, int y, float m2[]) {
		float a[] = new float[5];
		for (int i = 0; i < x; i++) {
			int p = i * y;
			for (int j = 0; j < y; j++) {
				a[j] = 0;
				for (int k = 0; k < y; k++) {
					a[j] += m1[p + k] * m2[k * y + j];
				}
			}
			for (int j = 0; j < y; j++) {
				m1[p + j] = a[j];
			}
		}
	}

	/**
	 * Product of two 0 to 255 channels scaled back to 0 to 255 and truncated: 255 and 128 give
	 * 128, and 128 and 128 give 64.
	 */
	public static int mulComp(int a, int b) {
		return a * b / 255;
	}

	/**
	 * Multiplies two ARGB colors channel by channel, so -1 (every channel 255) leaves the other
	 * color unchanged.
	 */
	public static int mulColor(int m1, int m2) {
		int a1 = (m1 >> 24) & 0xff;
		int a2 = (m2 >> 24) & 0xff;
		int a = mulComp(a1, a2);

		int r1 = (m1 >> 16) & 0xff;
		int r2 = (m2 >> 16) & 0xff;
		int r = mulComp(r1, r2);

		int g1 = (m1 >> 8) & 0xff;
		int g2 = (m2 >> 8) & 0xff;
		int g = mulComp(g1, g2);

		int b1 = (m1 >> 0) & 0xff;
		int b2 = (m2 >> 0) & 0xff;
		int b = mulComp(b1, b2);

		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Suppose t is 0.0 to 1.0, but it may exceed this range to support some
	 * special move type
	 */
	public static int getInternColor(int c1, int c2, float t) {
		// Each ARGB channel is interpolated on its own: alpha from 255 to 0 at t = 0.5 gives 127.
		int a1 = (c1 >> 24) & 0xff;
		int a2 = (c2 >> 24) & 0xff;
		int a = getInternValue(a1, a2, t);

		int r1 = (c1 >> 16) & 0xff;
		int r2 = (c2 >> 16) & 0xff;
		int r = getInternValue(r1, r2, t);

		int g1 = (c1 >> 8) & 0xff;
		int g2 = (c2 >> 8) & 0xff;
		int g = getInternValue(g1, g2, t);

		int b1 = (c1 >> 0) & 0xff;
		int b2 = (c2 >> 0) & 0xff;
		int b = getInternValue(b1, b2, t);

		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Linear blend truncated toward zero: 10 to 20 at t = 0.25 gives 12, and 0 to -10 gives -2.
	 */
	public static int getInternValue(int a, int b, float t) {
		return (int)(a + (b - a) * t);
	}
}
