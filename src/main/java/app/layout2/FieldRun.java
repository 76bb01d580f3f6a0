package app.layout2;

/**
 * A field the binary writer builds around an object it writes itself (an embedded object or a
 * shape given as a field): its type and the run properties of its field characters. The writer
 * writes the begin mark and the separator around the object's code and result; writeTo writes the
 * end mark.
 */
final class FieldRun {
    private final int kind;
    private final RunSource runProps = new RunSource();

    FieldRun(int kind) {
        this.kind = kind;
    }

    /** The field type (the binary field code). */
    int getKind() {
        return this.kind;
    }

    /** The run properties of the field characters: plain, with no formatting of their own. */
    RunSource getRunProps() {
        return this.runProps;
    }

    /** Writes the end mark (0x15) of the field. */
    void writeTo(DocBinaryWriter writer) {
        writer.writeFieldClose(this.kind, this.runProps);
    }
}
