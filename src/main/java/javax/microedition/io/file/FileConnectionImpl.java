/*
 * Maps a FileConnection onto a local java.io.File whose path comes from the URL given to the
 * constructor. The stream openers build java.io streams on that file and keep them in fields.
 * isOpen reports whether any of those fields is set, and close closes and clears them. Queries
 * such as size, existence, attributes, rename and listing go to the File object, and free space
 * goes to Android's StatFs.
 */
package javax.microedition.io.file;

import android.os.StatFs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;

public class FileConnectionImpl implements FileConnection {
	String url;
	File file;
	DataInputStream dis;
	DataOutputStream dos;
	InputStream is;
	OutputStream os;
	public FileConnectionImpl(String url, int  mode){
		this.url = url;
		// strip the leading "file://" scheme
		String str = url.substring(7);
		file = new File(str);
	}

	@Override
	public void setFileConnection(String fileURL) throws IOException {
	}

	@Override
	public boolean isOpen() {
		// Stays true after any open call until close clears every stream field.
		return dis!=null||dos!=null||is!=null||os!=null;
	}

	@Override
	public long fileSize() throws IOException {
		return file.length();
	}

	@Override
	public long usedSize() {
		return 0;
	}

	@Override
	public long directorySize(boolean includeSubDirs) throws IOException {
		return 0;
	}

	@Override
	public long availableSize() {
		// StatFs is given the parent directory, "/sdcard" in the example above, not the file
		// itself.
		StatFs statFs = new StatFs(getPath());
		// The cast to long comes before the multiply, so a large block count times block size
		// cannot overflow int.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	@Override
	public long totalSize() {
		return 0;
	}

	@Override
	public void create() throws IOException {
		file.createNewFile();
	}

	@Override
	public void mkdir() throws IOException {
		file.mkdir();
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public void delete() throws IOException {
		file.delete();
	}

	@Override
	public void rename(String newName) throws IOException {
		// The new name is resolved in the same parent directory that getPath returns.
		File newfile = new File(getPath(),newName);
		file.renameTo(newfile);
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// This also sets is through openInputStream, so close closes both the wrapper and the
		// stream beneath it.
		dis = new DataInputStream(openInputStream());
		return dis;
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		dos = new DataOutputStream(openOutputStream());
		return dos;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		is = new FileInputStream(file);
		return is;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		// FileOutputStream truncates an existing file to zero length before writing.
		os = new FileOutputStream(file);
		return os;
	}

	@Override
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		// Mode "rw" creates the file if it is missing, and writing begins at byteOffset.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(byteOffset);
		os = new RandomAccessFileOutputStream(raf);
		return os;
	}

	@Override
	public void truncate(long byteOffset) throws IOException {
		
	}

	@Override
	public void setWritable(boolean writable) throws IOException {
		
	}

	@Override
	public void setReadable(boolean readable) throws IOException {
		
	}

	@Override
	public void setHidden(boolean hidden) throws IOException {
		
	}

	@Override
	public Enumeration list() throws IOException {
		// Entries are bare names as returned by File.list, without the directory prefix.
		String[] dirs = file.list();
		Vector vector = new Vector(dirs.length);
		for(int i =0; i<dirs.length;i++){
			vector.addElement(dirs[i]);
		}
		return vector.elements();
	}

	@Override
	public Enumeration list(String filter, boolean includeHidden)
			throws IOException {
		
		return null;
	}

	@Override
	public void close() throws IOException {
		// The wrappers are closed before the raw streams, so buffered data reaches the file before
		// the underlying stream closes.
		if(dos!=null){
			dos.close();
			dos = null;
		}
		if(dis!=null){
			dis.close();
			dis = null;
		}
		if(os!=null){
			os.close();
			os = null;
		}
		if(is!=null){
			is.close();
			is = null;
		}
	}

	@Override
	public boolean isHidden() {
		return file.isHidden();
	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public boolean canRead() {
		return file.canRead();
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public String getName() {
		String name = file.getName();
		int pos = name.lastIndexOf('/');
		return pos==-1?name:name.substring(pos);
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public String getPath() {
		// Returns the part before the last '/', e.g. "/sdcard/a.txt" gives "/sdcard". A path
		// without '/' is returned whole.
		String path = file.getPath();
		int pos = path.lastIndexOf('/');
		return pos==-1?path:path.substring(0, pos);
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

}
