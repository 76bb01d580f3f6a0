package app.layout;

/**
 * The header a TokenReader reads before each field of a tagged record (a struct of numbered
 * fields): the field id, 0 after the last field, and the length (or wire type) the reader needs to
 * skip the field's value when the caller does not know the id.
 */
class RecordHeader2 {
    /** The field id; 0 ends the struct. */
    int id;
    /** What TokenReader.skip takes to pass over the field's value. */
    int length;

    RecordHeader2(int id, int length) {
        this.id = id;
        this.length = length;
    }
}
