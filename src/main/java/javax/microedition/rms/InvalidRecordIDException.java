/*
 * Raised for an id the store does not hold, or when an enumeration has no records left.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(String message) {
		super(message);
	}
}
