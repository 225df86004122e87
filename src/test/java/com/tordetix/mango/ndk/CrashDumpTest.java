package com.tordetix.mango.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tordetix.android.MangoApplication;
import com.tordetix.test.GameHost;
import com.tordetix.test.LocalServer;
import com.tordetix.test.MidpTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A crash dump the engine left is posted to the dump server in the format of each mode.
 */
@RunWith(MidpTestRunner.class)
public class CrashDumpTest {
	private static final byte[] DUMP = "minidump bytes".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] INFO = {9, 8, 7};

	private static void leaveDump(File data, String name) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(data, "dumpFile.dat")))) {
			out.writeInt(0x11223344);
			out.writeUTF(name);
			out.write(INFO);
		}
		try (FileOutputStream out = new FileOutputStream(new File(data, name + ".dmp"))) {
			out.write(DUMP);
		}
	}

	private static byte[] bytes(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	private static byte[] gunzip(byte[] zipped) throws IOException {
		return new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes();
	}

	private static void assertTail(DataInputStream in) throws IOException {
		assertEquals(INFO.length + 4, in.readInt());
		assertEquals(0x11223344, in.readInt());
		assertArrayEquals(INFO, bytes(in, INFO.length));
		assertEquals(0, in.available());
	}

	@Test
	public void eachModesUploadCarriesItsHeaderLengthsAndGzipAndTheFilesGo() throws Exception {
		GameHost host = new GameHost();
		File data = host.create().getFilesDir();
		NDKApplication game = (NDKApplication) MangoApplication.instance;
		String serial = NDKApplication.mSerial;
		try (LocalServer server = new LocalServer()) {
			game.breakpadServer = server.url("/BreakpadServer/");

			for (int mode = 1; mode <= 3; mode++) {
				String name = "crash" + mode;
				leaveDump(data, name);
				game.postDumpFile("proj", "6.0", "CH", mode);
				LocalServer.Request posted = server.await(mode);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(posted.body));
				if (mode == 2) {
					assertEquals("/BreakpadServer/dumpupload_z", posted.uri);
					String header = "pipdump02proj6.0CH" + serial + name;
					assertEquals(header, new String(bytes(in, header.length()), StandardCharsets.US_ASCII));
					assertArrayEquals(DUMP, gunzip(bytes(in, in.readInt())));
				} else {
					assertEquals("/BreakpadServer/dumpupload", posted.uri);
					assertEquals("pipdump0" + mode, new String(bytes(in, 9), StandardCharsets.US_ASCII));
					for (String s : new String[] {"proj", "6.0", "CH", serial, name})
						assertEquals(s, in.readUTF());
					byte[] body = bytes(in, in.readInt());
					assertArrayEquals(DUMP, mode == 1 ? body : gunzip(body));
				}
				assertTail(in);
				assertFalse(new File(data, "dumpFile.dat").exists());
				assertFalse(new File(data, name + ".dmp").exists());
			}
		}
	}
}
