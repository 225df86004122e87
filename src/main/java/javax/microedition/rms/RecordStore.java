/*
 * Keeps each named record store in memory as a TreeMap from id to bytes, and rewrites its whole
 * file after every add, set or delete. openRecordStore loads the file, or creates an empty one on
 * first open, registers the store in a shared map and counts the openers. closeRecordStore removes
 * it from the map when that count reaches zero, and only then can deleteRecordStore remove the
 * file. Record bytes are copied on the way in and on the way out, so callers and the store never
 * share an array.
 */
package javax.microedition.rms;

import com.tordetix.android.Platform;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named store of byte records, kept as one file, name + ".rms", in the app's files directory
 * (Platform.baseDir) and written again on every change, so records outlive the process. Record
 * ids start at 1 and grow; a deleted id is never given again. Opening an open store again gives
 * the same store, which stays open until every opener has closed it.
 */
public class RecordStore {
	/**
	 * Every open, close and delete holds this lock, which makes the look-up-then-create in
	 * openRecordStore one step.
	 */
	private static final Map<String, RecordStore> openStores = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	/**
	 * Saved with the records, so ids keep growing across runs and deletions.
	 */
	private int nextId = 1;
	/**
	 * Changed only while the openStores lock is held.
	 */
	private int openCount;

	private RecordStore(String name) {
		this.name = name;
		this.file = fileOf(name);
	}

	private static File fileOf(String name) {
		return new File(Platform.baseDir, name + ".rms");
	}

	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException {
		synchronized (openStores) {
			RecordStore store = openStores.get(name);
			if (store == null) {
				store = new RecordStore(name);
				// An existing file wins over createIfNecessary; a new store is saved at once so
				// its file exists for later opens and deletes.
				if (store.file.exists()) {
					store.load();
				} else if (createIfNecessary) {
					store.save();
				} else {
					throw new RecordStoreNotFoundException(name);
				}
				openStores.put(name, store);
			}
			// Counted on every open, the first included, so two opens need two closes.
			store.openCount++;
			return store;
		}
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		synchronized (openStores) {
			// An open store's file stays; it must first be closed as many times as it was opened.
			if (openStores.containsKey(name)) {
				throw new RecordStoreException(name + " is open");
			}
			File file = fileOf(name);
			if (!file.exists()) {
				throw new RecordStoreNotFoundException(name);
			}
			file.delete();
		}
	}

	public void closeRecordStore() {
		synchronized (openStores) {
			// Closes beyond zero do nothing; once the count hits zero, the next open builds a new
			// store from the file.
			if (openCount > 0 && --openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		// Ids are never reused: with records 1, 2 and 3, deleting 3 and adding again gives 4.
		int id = nextId++;
		// System.arraycopy throws if offset and numBytes run past the end of data.
		records.put(id, copy(data, offset, numBytes));
		save();
		return id;
	}

	public synchronized void setRecord(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
		check(recordId);
		records.put(recordId, copy(data, offset, numBytes));
		save();
	}

	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		check(recordId);
		byte[] data = records.get(recordId);
		// A copy, so changes to the returned array leave the stored record as it is.
		return copy(data, 0, data.length);
	}

	public synchronized void deleteRecord(int recordId) throws RecordStoreException {
		check(recordId);
		records.remove(recordId);
		save();
	}

	/**
	 * The enumeration gives the records present now, in id order.
	 */
	public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) {
		// The ids are taken now, ascending as the TreeMap keeps them; a record deleted later makes
		// nextRecord fail in check with InvalidRecordIDException.
		int[] ids = new int[records.size()];
		int i = 0;
		for (Integer id : records.keySet()) {
			ids[i++] = id;
		}
		return new RecordEnumeration(this, ids);
	}

	private void check(int recordId) throws InvalidRecordIDException {
		if (!records.containsKey(recordId)) {
			throw new InvalidRecordIDException(name + ": no record " + recordId);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] result = new byte[numBytes];
		System.arraycopy(data, offset, result, 0, numBytes);
		return result;
	}

	/* file: next id, record count, then per record its id, length and bytes */
	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// Read in exactly the order save writes; readFully throws EOFException on a short
				// file, which becomes a RecordStoreException.
				nextId = in.readInt();
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		try {
			// FileOutputStream truncates the file, so each save writes the whole map again from
			// the start.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
			try {
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
					out.writeInt(e.getKey());
					out.writeInt(e.getValue().length);
					out.write(e.getValue());
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(name + ": " + e);
		}
	}
}
