package javax.microedition.io;

import com.tordetix.android.io.AndroidURLConnection;

import java.io.IOException;

import javax.microedition.io.file.FileConnectionImpl;

/**
 * Opens a connection by URL: a file:// URL gives a FileConnectionImpl, any other URL an
 * AndroidURLConnection.
 */
public class Connector {
	public static final int READ = 1;
	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		// Read-write, with no timeout.
		return open(name, READ_WRITE, 0);
	}

	/**
	 * A timeout of 0 means none.
	 */
	public static Connection open(String name, int mode, int timeout) throws IOException {
		if (name.startsWith("file://")) {
			// The timeout does not apply to files.
			return new FileConnectionImpl(name, mode);
		}
		return new AndroidURLConnection(name, mode, timeout);
	}
}
