package com.tordetix.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.io.Connection;

/**
 * An HTTP connection over java.net.HttpURLConnection. Opening the output stream makes the request
 * a POST, whatever mode the connection was opened with; the timeout, in milliseconds, applies to
 * connecting and to each read. An error status reaches the caller as an IOException from
 * openInputStream.
 */
public class AndroidURLConnection implements Connection {
	protected HttpURLConnection conn;

	/**
	 * A timeout of 0 leaves connecting and reading without a limit, as HttpURLConnection takes 0.
	 */
	public AndroidURLConnection(String url, int mode, int timeout) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
	}

	public int getResponseCode() throws IOException {
		return conn.getResponseCode();
	}

	public InputStream openInputStream() throws IOException {
		return conn.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		// Both must be set before getOutputStream; once connected, HttpURLConnection refuses a
		// change of method.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn.getOutputStream();
	}

	public void close() throws IOException {
		conn.disconnect();
	}
}
