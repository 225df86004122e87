/*
 * Checks that drawing recorded into a BufferGraphics paints nothing on the screen until apply.
 * Applying at an offset must paint the same vertices and translations as drawing directly after
 * translating by that offset. The recorder's own colour and translate carry over to the screen,
 * while the offset is taken off again.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.Recorded;
import com.tordetix.test.MidpTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A BufferGraphics records drawing and replays it later onto another surface, shifted.
 */
@RunWith(MidpTestRunner.class)
public class BufferGraphicsTest {

	@Test
	public void recordedDrawingIsReplayedShiftedAndLeavesItsOwnTranslation() {
		// These sizes are static, so they are set before any GLGraphics is made.
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;
		GLGraphics screen = new GLGraphics();
		BufferGraphics buffer = new BufferGraphics(screen);
		buffer.setColor(0x00ff00);
		buffer.fillRect(1, 2, 3, 4);
		buffer.translate(10, 0);
		buffer.drawLine(0, 0, 5, 5);
		assertEquals(10, buffer.getTranslateX());
		assertEquals("nothing is drawn while recording", 1, screen.getPaintCount());

		buffer.apply(screen, 5, 6);

		assertEquals(0x00ff00, screen.getColor());
		assertEquals("the shift is undone, the recorded translate stays", 10, screen.getTranslateX());
		assertEquals(0, screen.getTranslateY());
		// This reference draws the same shapes straight onto a second screen, with the replay
		// offset applied as a plain translate first.
		GLGraphics direct = new GLGraphics();
		direct.translate(5, 6);
		direct.fillRect(1, 2, 3, 4);
		direct.translate(10, 0);
		direct.drawLine(0, 0, 5, 5);
		for (int paint = 0; paint < 2; paint++) {
			assertArrayEquals(Recorded.vertices(direct, paint, 0), Recorded.vertices(screen, paint, 0));
			assertArrayEquals(Recorded.translation(direct, paint), Recorded.translation(screen, paint), 0f);
		}
		// The line is drawn at the offset 5,6 plus the recorded 10,0, which gives 15,6.
		assertArrayEquals(new float[] {15f, 6f}, Recorded.translation(screen, 1), 0f);

		buffer.setColor(0x40, 0x10, 0x20, 0x30);
		buffer.apply(screen, 0, 0);
		direct.setColor(0x40, 0x10, 0x20, 0x30);
		assertEquals("a four-part colour replays as the screen draws it", direct.getColor(), screen.getColor());
	}
}
