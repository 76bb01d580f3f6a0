package app.layout;

/**
 * One name and value pair of a list of pairs (EntryList4: a web extension's properties), both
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

    String getName() {
        return this.name;
    }

    String getValue() {
        return this.value;
    }
}
