/*
 * Drives one file through a FileConnection opened on a temporary folder: it is created, written,
 * partly overwritten from an offset, listed through a second connection on the folder, renamed,
 * and read back under its new name.
 */
package javax.microedition.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * file:// connections opened through Connector.
 */
public class FileConnectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aFileIsCreatedWrittenAtAnOffsetListedRenamedAndReadBack() throws Exception {
		String dir = "file://" + folder.getRoot().getAbsolutePath();
		FileConnection file = (FileConnection) Connector.open(dir + "/a.txt");
		assertFalse(file.exists());
		file.create();
		assertTrue(file.exists());

		OutputStream out = file.openOutputStream();
		assertTrue(file.isOpen());
		out.write("hello world".getBytes("UTF-8"));
		// Closing the connection is how each write is finished here, and isOpen must turn false
		// afterwards.
		file.close();
		assertFalse(file.isOpen());
		// Writing from offset 6 replaces the last five bytes of hello world, so the size stays 11
		// and the file ends up as hello WORLD.
		out = file.openOutputStream(6);
		out.write("WORLD".getBytes("UTF-8"));
		file.close();
		assertEquals(11, file.fileSize());
		assertEquals(folder.getRoot().getAbsolutePath(), file.getPath());

		// The folder itself is opened read-only, and its listing must hold a.txt and nothing else.
		FileConnection listing = (FileConnection) Connector.open(dir, Connector.READ, 0);
		assertTrue(listing.isDirectory());
		List<?> names = Collections.list(listing.list());
		assertEquals(Collections.singletonList("a.txt"), names);

		file.rename("b.txt");
		FileConnection renamed = (FileConnection) Connector.open(dir + "/b.txt");
		assertEquals("b.txt", renamed.getName());
		DataInputStream in = renamed.openDataInputStream();
		byte[] text = new byte[11];
		in.readFully(text);
		renamed.close();
		assertEquals("hello WORLD", new String(text, "UTF-8"));
		// The first connection still names a.txt, which the rename has taken away.
		assertFalse(file.exists());
	}
}
