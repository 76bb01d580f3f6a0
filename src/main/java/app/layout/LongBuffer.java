package app.layout;

/**
 * One name and value pair of a list of pairs (EntryList4: a data connection's parameters), both
 * kept as the text they were read as.
 */
class LongBuffer {

    /** The name (the first text). */
    final String name;

    /** The value (the second text). */
    final String value;

    LongBuffer(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
