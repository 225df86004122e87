package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The project's packed image: several image blocks and a table of frames cut from them. All
 * numbers are big-endian:
 * <pre>
 * u16 blockCount, then per block: s32 length, that many bytes of PNG or JPEG data
 * u16 frameCount, then per frame: u16 block, u16 x, u16 y, u16 width, u16 height
 * </pre>
 * Frames draw as ImageSet's tiles do: each becomes an area of one texture.
 */
public class PipImage {
	protected Image[] blocks;
	protected int blockCount;
	/* per frame: block, x, y, width, height */
	protected int[][] frames;
	protected GLTextureWrapper texture;

	public PipImage(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		// Unsigned 16-bit, so 0 to 65535 blocks.
		blockCount = dis.readUnsignedShort();
		blocks = new Image[blockCount];
		for (int i = 0; i < blockCount; i++) {
			// The length is signed; a negative one makes the allocation throw
			// NegativeArraySizeException.
			byte[] data = new byte[dis.readInt()];
			// readFully throws EOFException if the stream ends early, so a short file fails the
			// constructor.
			dis.readFully(data);
			blocks[i] = Image.createImage(data, 0, data.length);
		}
		frames = new int[dis.readUnsignedShort()][5];
		for (int i = 0; i < frames.length; i++) {
			for (int j = 0; j < 5; j++) {
				// Every field is unsigned 16-bit, 0 to 65535.
				frames[i][j] = dis.readUnsignedShort();
			}
		}
	}

	public int getFrameCount() {
		return frames.length;
	}

	public int getBlockCount() {
		return blockCount;
	}

	public int getWidth(int frame) {
		return frames[frame][3];
	}

	public int getHeight(int frame) {
		return frames[frame][4];
	}

	/**
	 * Uploads all blocks once as one dynamic image and defines one area per frame. The blocks are
	 * released afterwards, as ImageSet releases its images.
	 */
	public void bindTexture(String filePath, String fileName) {
		// Binding runs once; after the first call the blocks are gone, so there is nothing left to
		// upload.
		if (texture != null) {
			return;
		}
		// Filled by registerDynamicImage: offsets[i] is where block i lands in the texture, [0] x
		// and [1] y.
		int[][] offsets = new int[blockCount][];
		GLBitmap[] glbitmaps = new GLBitmap[blockCount];
		for (int i = 0; i < blockCount; i++) {
			glbitmaps[i] = new GLBitmap(blocks[i].getBitmap(), new byte[0], true);
		}
		texture = new GLTextureWrapper(GLTextureManager.registerDynamicImage(filePath, fileName, glbitmaps, offsets), frames.length);
		for (int i = 0; i < frames.length; i++) {
			int[] f = frames[i];
			// Block origin plus the frame's offset in it: a block at 256, 0 and a frame at 10, 20
			// give an area at 266, 20.
			texture.defineArea(offsets[f[0]][0] + f[1], offsets[f[0]][1] + f[2], f[3], f[4]);
		}
		// From here the frames exist only as texture areas.
		blocks = null;
	}

	public GLTextureWrapper getTexture() {
		return texture;
	}

	/**
	 * Same anchoring as ImageSet.drawFrame: -1 for a size means the frame's own size, and
	 * transforms 4 and up swap the axes.
	 */
	public void draw(Graphics g, int framei, int x, int y, int frameWidth, int frameHeight, int transform, int anchor) {
		if (frameWidth == -1)
			frameWidth = getWidth(framei);
		if (frameHeight == -1)
			frameHeight = getHeight(framei);
		// Transforms 4 and up turn the frame a quarter, so anchoring swaps the sides: a 30 by 10
		// frame anchors as 10 by 30.
		int w = transform < 4 ? frameWidth : frameHeight;
		int h = transform < 4 ? frameHeight : frameWidth;
		// HCENTER is tested before RIGHT, so an anchor with both centres.
		if ((anchor & Graphics.HCENTER) > 0)
			x -= w / 2;
		else if ((anchor & Graphics.RIGHT) > 0)
			x -= w;
		if ((anchor & Graphics.VCENTER) > 0)
			y -= h / 2;
		else if ((anchor & Graphics.BOTTOM) > 0)
			y -= h;
		((GLGraphics) g).drawTexture(texture, framei, transform, x, y, frameWidth, frameHeight);
	}
}
