package javax.microedition.rms;

/**
 * Walks the records a store held when the enumeration was made, in id order.
 */
public class RecordEnumeration {
	private final RecordStore store;
	/**
	 * These ids are fixed when the enumeration is made. If a record is deleted later, nextRecord
	 * throws InvalidRecordIDException for it.
	 */
	private final int[] ids;
	private int next;

	RecordEnumeration(RecordStore store, int[] ids) {
		this.store = store;
		this.ids = ids;
	}

	public boolean hasNextElement() {
		return next < ids.length;
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (next >= ids.length) {
			throw new InvalidRecordIDException("no more records");
		}
		return ids[next++];
	}

	public byte[] nextRecord() throws RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	public void destroy() {
		// Only exhausts the enumeration; afterwards hasNextElement is false.
		next = ids.length;
	}
}
