package app.layout;

/**
 * One entry of the directory EntryWriter writes after the entries of an embedded storage: where the
 * entry's (transformed) bytes lie in the output, their length, the entry's position in the
 * directory (also the key its bytes are transformed with), whether it is a stream or a nested
 * storage, and its name.
 */
class EntryRecord {

    /** The entry's name in the storage. */
    String name;

    /** Its 1-based position in the directory; the transform key of its bytes. */
    int index;

    /** Where its bytes start in the output. */
    int offset;

    /** How many bytes it has. */
    int length;

    /** True for a stream, false for a nested storage (saved as a compound file of its own). */
    boolean isStream;
}
