/*
 * Reads an InputStream to its end into a byte array, 64 bytes at a time. The caller keeps the
 * stream and must close it.
 */
package com.tordetix.mango;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResManager
{
	static public byte[] getBytesFromInput(InputStream input) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		int read = 0;
		while( (read=input.read(buffer)) != -1 )
		{
			bos.write(buffer, 0, read);
		}
		byte[] rv = bos.toByteArray();
		bos.close();
		return rv;
	}
}
