package javax.microedition.rms;

/**
 * Orders the records an enumeration gives; the callers here pass none.
 */
public interface RecordComparator {
}
