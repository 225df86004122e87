package javax.microedition.rms;

/**
 * Selects the records an enumeration gives; the callers here pass none.
 */
public interface RecordFilter {
}
