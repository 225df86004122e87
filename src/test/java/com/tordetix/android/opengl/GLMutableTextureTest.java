/*
 * Tests the packing in GLMutableTexture. addImage places one image and returns its x, y, width and
 * height, or null once no room is left. The group form places every image or none, and
 * releaseAreas frees areas for reuse. Placed images wait in pendingBitmap until bind uploads them.
 */
package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.stubs.GLStandIn;

import org.junit.Test;

/**
 * Packing images into one texture, and giving their room back.
 */
public class GLMutableTextureTest {

	private static GLBitmap image(int w, int h) {
		return new GLBitmap(new int[w * h], w, h);
	}

	@Test
	public void imagesArePackedWithoutOverlapUntilTheTextureIsFull() {
		GLMutableTexture t = new GLMutableTexture(64, 64);
		boolean[][] used = new boolean[64][64];
		for (int i = 0; i < 4; i++) {
			// Four 32 x 32 images fill the 64 x 64 texture exactly, and the used grid proves no
			// pixel is handed out twice.
			int[] at = t.addImage(image(32, 32));
			assertEquals(32, at[2]);
			for (int x = at[0]; x < at[0] + 32; x++)
				for (int y = at[1]; y < at[1] + 32; y++) {
					assertFalse(used[x][y]);
					used[x][y] = true;
				}
		}
		assertNull(t.addImage(image(1, 1)));

		GLStandIn gpu = new GLStandIn();
		// bind makes one GL texture and uploads each of the four pending images once.
		t.bind(gpu.gl);
		assertEquals(1, gpu.count("glGenTextures"));
		assertEquals(4, gpu.count("glTexSubImage2D"));
	}

	@Test
	public void aGroupIsPlacedWhollyOrNotAtAllAndReleasedRoomIsReused() {
		GLMutableTexture t = new GLMutableTexture(64, 64);
		int[][] first = new int[2][];
		// The 32 x 64 image fills the left half and leaves room for the 16 x 16.
		assertTrue(t.addImage(new GLBitmap[] {image(32, 64), image(16, 16)}, first));
		assertFalse(t.isEmpty());

		int[][] tooBig = new int[2][];
		// The 16 x 16 would fit but the 32 x 64 would not, so the group fails and keeps neither.
		// Pending stays at the first group's two images.
		assertFalse(t.addImage(new GLBitmap[] {image(16, 16), image(32, 64)}, tooBig));
		assertEquals("nothing of a failed group waits for upload", 2, t.pendingBitmap.size());

		t.releaseAreas(first);
		assertTrue(t.isEmpty());
		int[][] again = new int[1][];
		// With the first group released, the whole 64 x 64 is free again, starting at the origin.
		assertTrue(t.addImage(new GLBitmap[] {image(64, 64)}, again));
		assertArrayEquals(new int[] {0, 0, 64, 64}, again[0]);
	}
}
