/*
 * Loads animation sets from the packaged splash logo and from bytes written here with
 * DataOutputStream, draws them into a GLGraphics command list and checks the recorded boxes or GL
 * calls. The writers follow one layout: a short whose top two bits are the version and whose low
 * bits are the frame count, then for each frame a piece count and for each piece an int, plus a
 * short from version 2 on. Animations and image names follow, with a transform block after them in
 * the second test. The draw tests set Platform.resResolver and GLTextureManager first, so image
 * names resolve to package files and textures can be made.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.Recorded;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.stubs.GLStandIn;
import com.tordetix.test.MidpTestRunner;
import com.tordetix.test.Within;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Animation sets: the splash logo as the game loads it, and the piece encodings of each version.
 */
@RunWith(MidpTestRunner.class)
public class PipAnimateSetTest {

	@Test
	public void theSplashLogoDrawsItsPieceCentredThroughImageSet() throws IOException {
		Platform.resResolver = NDKApplication::getPackageFileData;
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		GLGraphics.screenWidth = 480;
		GLGraphics.screenHeight = 800;

		PipAnimateSet logo = new PipAnimateSet("piplogo_512.ctn");
		assertEquals(1, logo.getAnimateLength(0));
		// The size is {x, y, width, height} about the anchor: a 128-pixel square centred on it.
		assertArrayEquals(new int[] {-64, -64, 128, 128}, logo.getAnimateSize(0));

		GLGraphics g = new GLGraphics();
		logo.drawAnimateFrame(g, 0, 0, 240, 400);
		GLStandIn gpu = new GLStandIn();
		g.apply(gpu.gl);
		assertEquals(1, gpu.count("glDrawArrays"));
		assertEquals(1, gpu.count("glGenTextures"));

		assertArrayEquals(new int[] {176, 304, 336, 464}, Recorded.box(g, 0, 0));
	}

	@Test
	public void aOneTickTransformHoldsItsPlaceAndTheGlobalScaleSizesThePiece() throws IOException {
		Platform.resResolver = NDKApplication::getPackageFileData;
		GLTextureManager.init(RuntimeEnvironment.getApplication());
		// The hand-written set borrows the logo's decoded image set, so only the animation bytes
		// are written here.
		ImageSet[] logo = {new PipAnimateSet("piplogo_512.ctn").getSourceImage(0)};
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// version 1, one frame: the logo's piece at (-64, -64)
		out.writeShort(1 << 14 | 1);
		out.writeByte(1);
		// In the version 1 layout decoded further down, 0xc0c0 has image, frame and transition 0
		// and both offset bytes 0xc0, each of which reads as -64 when signed.
		out.writeInt(0xc0c0);
		// one animation showing that frame twice, one tick each
		out.writeByte(1);
		out.writeByte(2);
		out.writeInt(1);
		out.writeInt(1);
		out.writeByte(1);
		out.writeUTF("piplogo_512.png");
		// the first entry moves toward the second over its one tick
		out.writeByte(1);
		out.writeBytes("AFTF");
		out.writeShort(27);
		out.writeInt(1);
		out.writeInt(0);
		out.writeByte(1);
		out.writeInt(100);
		out.writeInt(1);
		out.writeShort(0);
		out.writeShort(100);
		out.writeShort(100);
		out.writeInt(-1);
		PipAnimateSet set = new PipAnimateSet(logo, bytes.toByteArray());

		GLGraphics g = new GLGraphics();
		set.drawAnimateFrame(g, 0, 0, 240, 400);
		assertArrayEquals(new int[] {176, 304, 336, 464}, Recorded.box(g, 0, 0));
		// animateScale is a static shared by all sets, so it is restored in finally even if the
		// assertion fails.
		PipAnimateSet.animateScale = 50;
		try {
			GLGraphics half = new GLGraphics();
			set.drawAnimateFrame(half, 0, 0, 240, 400);
			assertArrayEquals("half the size about the same centre", new int[] {208, 272, 368, 432}, Recorded.box(half, 0, 0));
		} finally {
			PipAnimateSet.animateScale = 100;
		}
	}

	@Test
	public void aHeaderOf4096FramesAndAFourByteNameAreReadAsWritten() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// 4096 is bit 12, below the two version bits, so the whole value is read as the frame
		// count and the version is 0.
		out.writeShort(4096);
		// The 4096 zero bytes give each frame a piece count of 0.
		out.write(new byte[4096]);
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(1);
		out.writeByte(0);
		// One animation of one entry and no images follow.
		assertEquals(1, new PipAnimateSet(bytes.toByteArray()).getAnimateCount());

		// A length of 4 followed by a four-byte UTF-8 sequence, which PipAnimateSet.readUTF is
		// expected to reject, as the launcher's decoder does.
		byte[] name = {0, 4, (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80};
		assertTrue(Within.thrown(() -> PipAnimateSet.readUTF(new DataInputStream(new ByteArrayInputStream(name))))
				instanceof UTFDataFormatException);
	}

	/* one frame of one piece, no animation, no images */
	private static PipAnimateFramePiece piece(int version, int data, int data2) throws IOException {
		// Writes one frame holding one piece, with the extra short only from version 2, and no
		// animations or images, then reads piece 0 back through selectPiece with false as its
		// flag.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(version << 14 | 1);
		out.writeByte(1);
		out.writeInt(data);
		if (version >= 2)
			out.writeShort(data2);
		out.writeByte(0);
		out.writeByte(0);
		PipAnimateFramePiece p = new PipAnimateFramePiece();
		new PipAnimateSet(bytes.toByteArray()).selectPiece(0, false, p);
		return p;
	}

	private static void assertPiece(PipAnimateFramePiece p, int image, int frame, int transition, int dx, int dy) {
		// Compares all five decoded fields at once, so a failure shows every value.
		assertArrayEquals(new int[] {image, frame, transition, dx, dy}, new int[] {p.imageID, p.iframe, p.transition, p.dx, p.dy});
	}

	@Test
	public void eachVersionDecodesImageFrameTransitionAndSignedOffsets() throws IOException {
		// Version 0 takes the image from bit 29, an 8-bit frame from bit 21, a 3-bit transition
		// from bit 18, then two signed 9-bit offsets, so 0x1ff is -1 and 0xff stays 255.
		assertPiece(piece(0, 5 << 29 | 200 << 21 | 6 << 18 | 0x1ff << 9 | 0xff, 0), 5, 200, 6, -1, 255);
		// Version 1 takes the image from bit 27, an 8-bit frame from bit 19 and the transition
		// from bit 16, then two signed bytes: 0x80 is -128 and 0x7f is 127.
		assertPiece(piece(1, 17 << 27 | 130 << 19 | 3 << 16 | 0x80 << 8 | 0x7f, 0), 17, 130, 3, -128, 127);
		// Version 2 keeps those high fields; dx is the int's low 16 bits and dy is the short, both
		// signed.
		assertPiece(piece(2, 31 << 27 | 1 << 19 | 7 << 16 | 0x8000, 0x7fff), 31, 1, 7, -32768, 32767);
		// version 3: dx is 14 bits, twelve in the int and the top two of the short
		assertPiece(piece(3, 2 << 27 | 4095 << 15 | 5 << 12 | 0xfff, 0xc000 | 0x1fff), 2, 4095, 5, -1, 8191);
		// The int's twelve bits are the high part of dx: 0x800 shifted left by two is 0x2000, the
		// sign bit of 14 bits, so dx is -8192; dy is the short's low 14 bits, and 0x2000 gives
		// -8192 the same way.
		assertPiece(piece(3, 0x800, 0x2000), 0, 0, 0, -8192, -8192);
	}

	@Test
	public void mirroringTwiceGivesTheTransitionBack() {
		// Across all eight transitions the mirror has no fixed point and undoes itself.
		for (int t = 0; t < 8; t++) {
			int mirrored = PipAnimateSet.getTransMirror(t);
			assertNotEquals(t, mirrored);
			assertEquals(t, PipAnimateSet.getTransMirror(mirrored));
		}
		assertEquals(PipAnimateSet.TRANS_MIRROR, PipAnimateSet.getTransMirror(PipAnimateSet.TRANS_NONE));
		assertEquals(PipAnimateSet.TRANS_MIRROR_ROT270, PipAnimateSet.getTransMirror(PipAnimateSet.TRANS_ROT90));
	}
}
