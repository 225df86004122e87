/*
 * Adapts a RandomAccessFile to the OutputStream API, so writes go to the file at its current
 * position, for example after a seek to an offset.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {

    RandomAccessFile raf;
    /**
     * Package-private, so other code in this package creates it.
     */
    RandomAccessFileOutputStream(RandomAccessFile raf){
    	this.raf = raf;
    }
	@Override
	public void close() throws IOException {
		// Closing this stream closes the file too.
		raf.close();
	}

	@Override
	public void flush() throws IOException {
		
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		raf.write(buffer, offset, count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		raf.write(buffer);
	}

	@Override
	public void write(int oneByte) throws IOException {
		// writeByte keeps only the low eight bits of oneByte.
		raf.writeByte(oneByte);
	}

}
