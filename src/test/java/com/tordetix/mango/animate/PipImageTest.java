/*
 * Builds a packed image in memory: a short block count, each block as an int length and PNG bytes,
 * then a short frame count and five shorts per frame for block, x, y, width and height. ImageSet
 * is expected to recognise it and keep it as pipImg. Binding registers the blocks as texture
 * areas, and the drawn frames are compared with drawTexture calls at the expected positions.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;
import com.tordetix.android.opengl.Recorded;
import com.tordetix.test.MidpTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Packed images, which ImageSet takes for any data that is neither PNG nor JPEG.
 */
@RunWith(MidpTestRunner.class)
public class PipImageTest {

	/**
	 * A transparent ARGB bitmap of the given size, compressed into PNG bytes.
	 */
	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void framesAreCutFromTheirBlocksAndDrawAsTilesDo() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The data starts with the count 2 instead of a PNG or JPEG signature, so ImageSet takes
		// the packed path.
		out.writeShort(2);
		for (byte[] block : new byte[][] {png(16, 16), png(8, 8)}) {
			out.writeInt(block.length);
			out.write(block);
		}
		int[][] frames = {{0, 0, 0, 16, 8}, {1, 2, 2, 4, 4}, {0, 4, 8, 8, 6}};
		out.writeShort(frames.length);
		for (int[] f : frames)
			for (int v : f)
				out.writeShort(v);

		ImageSet set = new ImageSet(bytes.toByteArray());
		assertNotNull(set.pipImg);

		GLTextureManager.init(RuntimeEnvironment.getApplication());
		set.bindTexture("ui", "packed");
		GLTextureWrapper texture = set.getTexture();
		int[][] blocks = GLTextureManager.getRegisteredPos("ui", "packed");
		// Frame 1 sits at (2, 2) inside block 1, so its texture area is block 1's registered
		// position plus 2 each way, 4 by 4.
		assertArrayEquals(new int[] {blocks[1][0] + 2, blocks[1][1] + 2, 4, 4},
				new int[] {texture.getAreaX(1), texture.getAreaY(1), texture.getAreaWidth(1), texture.getAreaHeight(1)});

		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		GLGraphics drawn = new GLGraphics();
		// Frame 2 is 8 by 6, so centring it on (100, 100) puts its corner at (100 - 4, 100 - 3) =
		// (96, 97).
		set.drawFrame(drawn, 2, 100, 100, 0, Graphics.HCENTER | Graphics.VCENTER);
		// a transform of 4 and up turns the frame, so its height centres it across
		set.drawFrame(drawn, 0, 100, 100, 5, Graphics.RIGHT | Graphics.BOTTOM);
		GLGraphics expected = new GLGraphics();
		// The expected calls give the frame, the transform, the position and the unturned size,
		// and their vertices must match the drawn ones.
		expected.drawTexture(texture, 2, 0, 96, 97, 8, 6);
		// Turned by transform 5, frame 0 covers 8 across and 16 down, so anchoring its right and
		// bottom edges at 100 gives (92, 84), while the call still gives its unturned size of 16
		// by 8.
		expected.drawTexture(texture, 0, 5, 92, 84, 16, 8);
		assertArrayEquals(Recorded.vertices(expected, 0, 0), Recorded.vertices(drawn, 0, 0));
	}
}
