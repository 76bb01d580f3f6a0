/*
 * Writes the superclass output, then passes writer.current back to writer.write.
 */
package app.layout;

class ChainedRecordHandler extends XmlDeclarationWriter {
    ChainedRecordHandler() {
    }

    @Override
    void writeTo(RecordWriter writer) {
        super.writeTo(writer);
        writer.write(writer.current);
    }
}
