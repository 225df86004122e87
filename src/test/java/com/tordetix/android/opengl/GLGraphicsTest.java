package com.tordetix.android.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tordetix.stubs.GLStandIn;
import com.tordetix.test.MidpTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * GLGraphics records drawing into batches and replays them on the GL thread in apply().
 */
@RunWith(MidpTestRunner.class)
public class GLGraphicsTest {
	private final GLStandIn gpu = new GLStandIn();

	@Before
	public void screen() {
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		GLGraphics.newClipMode = false;
	}

	private static GLTextureWrapper fourByFour() {
		GLMutableTexture texture = new GLMutableTexture(64, 64);
		int[] area = texture.addImage(new GLBitmap(new int[16], 4, 4));
		GLTextureWrapper wrapper = new GLTextureWrapper(texture, 1);
		wrapper.defineArea(area[0], area[1], area[2], area[3]);
		return wrapper;
	}

	@Test
	public void applyReplaysFillsLinesStringsAndTextures() {
		GLGraphics g = new GLGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 10, 10);
		g.drawLine(0, 0, 5, 5);
		g.drawString("ab", 10, 10, 0);
		g.drawTexture(fourByFour(), 0, 0, 20, 20);
		assertEquals(0, gpu.count("glDrawArrays"));

		g.apply(gpu.gl);

		assertEquals(4, gpu.count("glDrawArrays"));
		// the font atlas and the image texture are made and filled on the GL thread
		assertEquals(2, gpu.count("glGenTextures"));
		assertTrue(gpu.count("glTexSubImage2D") >= 1);
		g.destroy();
	}

	@Test
	public void translationScaleAndClipEachStartABatch() {
		GLGraphics g = new GLGraphics();
		g.translate(3, 4);
		assertEquals(1, g.getPaintCount());
		g.fillRect(0, 0, 10, 10);
		g.translate(5, 7);
		g.fillRect(0, 0, 10, 10);
		g.setScale(2f);
		g.fillRect(0, 0, 10, 10);
		g.setClip(10, 10, 50, 50);
		g.fillRect(0, 0, 100, 100);

		assertEquals(4, g.getPaintCount());
		assertEquals(3f, g.paints.get(0).getTranslateX(), 0f);
		assertEquals(11f, g.paints.get(1).getTranslateY(), 0f);
		assertEquals(2f, g.paints.get(2).getScale(), 0f);
		assertEquals(new GLRectangle(10, 10, 50, 50), g.paints.get(3).getClip());

		g.apply(gpu.gl);
		assertEquals(4, gpu.count("glDrawArrays"));
		assertEquals(4, gpu.count("glLoadIdentity"));
	}

	@Test
	public void aNarrowerClipWaitsForADrawThatCrossesIt() {
		GLGraphics g = new GLGraphics();
		g.fillRect(0, 0, 10, 10);
		g.setClip(0, 0, 100, 100);
		g.fillRect(5, 5, 10, 10);
		assertEquals(1, g.getPaintCount());
		assertNull(g.paints.get(0).getClip());

		int parts = g.paintBuffer.partCount;
		g.fillRect(200, 200, 10, 10);
		assertEquals("a draw outside the clip is dropped", parts, g.paintBuffer.partCount);

		g.fillRect(50, 50, 100, 100);
		assertEquals(2, g.getPaintCount());
		assertEquals(new GLRectangle(0, 0, 100, 100), g.paints.get(1).getClip());

		// a clip inside the applied one waits again; a wider one applies at once
		g.setClip(10, 10, 20, 20);
		assertEquals(2, g.getPaintCount());
		g.setClip(0, 0, 480, 800);
		assertEquals(3, g.getPaintCount());
		assertNull("a clip covering the screen is no clip", g.paints.get(2).getClip());
	}

	@Test
	public void filterColorMultipliesChannelsAndKeepsWhiteAsIdentity() {
		GLGraphics g = new GLGraphics();
		assertEquals(0xFF404040, g.filterColor(0xFF808080, 0xFF808080));
		assertEquals(0x12345678, g.filterColor(-1, 0x12345678));
		assertEquals(0x12345678, g.filterColor(0x12345678, -1));

		g.setColorFilter(0xFF808080);
		g.setColor(0x808080);
		assertEquals(0xFF404040, g.renderColor);
		assertEquals(0x808080, g.getColor());
	}
}
