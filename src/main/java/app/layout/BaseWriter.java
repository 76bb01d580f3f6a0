package app.layout;

/**
 * Base of the writers of one part of a workbook file (content, sheet streams, charts, pivot
 * caches): the stream the part's records are written into. The writer that drives them sets
 * output before asking a part writer to write.
 */
abstract class BaseWriter {
    /** The stream the part is written into. */
    ByteBuffer2 output;

    /** Writes the part's records into output. */
    abstract void write();

    /**
     * The part's type code, which the package writer files the part under (91 the shared-workbook
     * users and revision headers parts, 51 CssStringValue's part); 0 for a part that gives none.
     */
    int getRecordType() {
        return 0;
    }
}
