/*
 * Declares what a JSR-75 file connection offers on its one target: sizes, creating and removing,
 * streams, attributes and directory listing.
 */
package javax.microedition.io.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;

/**
 * A connection to a file or directory named by a file:// URL (JSR-75).
 */
public interface FileConnection extends Connection {
	/**
	 * Retargets this connection to another file or directory without opening a new connection.
	 */
	public void setFileConnection(String fileURL) throws IOException;

	public boolean isOpen();

	public long fileSize() throws IOException;

	public long usedSize();

	/**
	 * Adds up the files in this directory, and also those below it when includeSubDirs is set.
	 */
	public long directorySize(boolean includeSubDirs) throws IOException;

	public long availableSize();

	public long totalSize();

	public void create() throws IOException;

	public void mkdir() throws IOException;

	public boolean exists();

	public void delete() throws IOException;

	public void rename(String newName) throws IOException;

	public DataInputStream openDataInputStream() throws IOException;

	public DataOutputStream openDataOutputStream() throws IOException;

	public InputStream openInputStream() throws IOException;

	public OutputStream openOutputStream() throws IOException;

	/**
	 * Writes from byteOffset on instead of from the start of the file.
	 */
	public OutputStream openOutputStream(long byteOffset) throws IOException;

	/**
	 * Drops every byte from byteOffset to the end of the file.
	 */
	public void truncate(long byteOffset) throws IOException;

	public void setWritable(boolean writable) throws IOException;

	public void setReadable(boolean readable) throws IOException;

	public void setHidden(boolean hidden) throws IOException;

	public Enumeration list() throws IOException;

	/**
	 * filter is a name pattern with * wildcards; hidden entries are listed only when includeHidden
	 * is set.
	 */
	public Enumeration list(String filter, boolean includeHidden) throws IOException;

	public boolean isHidden();

	public boolean canWrite();

	public boolean canRead();

	public boolean isDirectory();

	public String getName();

	public String getURL();

	public String getPath();

	public long lastModified();
}
