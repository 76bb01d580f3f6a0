/*
 * Base handler for attribute blocks read from a TokenReader. forType picks a subclass from a
 * numeric type code. parse reads record headers in a loop and dispatches on each record id: some
 * ids fill the version, label and header fields directly, and others go to hook methods that skip
 * the record's length by default and that subclasses can override. A record with id 0 ends the
 * block and hands control to finish.
 */
package app.layout;


class AttributeHandler {
    FormulaRecord header;
    String label;
    int version;

    /**
     * Only codes 1, 2, 3, 4, 8, 10 and 11 map to a handler; every other code, such as 5 or 9,
     * returns null, so callers must check the result.
     */
    static AttributeHandler forType(int type) {
        switch(type) {
        case 1:
            return new TextAttribute();
        case 2:
            return new NumberAttribute();
        case 3:
            return new FontAttribute();
        case 4:
            return new ColorAttribute();
        case 8:
            return new LabelPainter();
        case 10:
            return new KeyedValueReader();
        case 11:
            return new ColumnAttribute();
        default:
            return null;
        }
    }

    /**
     * The record argument is unused; FormulaRecord.read consumes its bytes straight from the
     * reader instead of skipping by the record length.
     */
    private void readHeader(TokenReader reader, RecordHeader2 record) {
        this.header = FormulaRecord.read(reader);
    }

    /**
     * Each default hook skips exactly record.length bytes, which keeps the reader lined up on the
     * next header even when the content is ignored.
     */
    void skipChunk(TokenReader reader, RecordHeader2 record) {
        reader.skip(record.length);
    }

    void skipChunkWithContext(TokenReader reader, RecordHeader2 record, ReadContext context) {
        reader.skip(record.length);
    }

    void skipChunkWithState(TokenReader reader, RecordHeader2 record, ReadContext context, ParserState state) {
        reader.skip(record.length);
    }

    // Reads records until a record of type 0 ends the block.
    void parse(TokenReader reader, ReadContext context, ParserState state) {
        // begin is called once before the loop, so parse expects a reader positioned at the start
        // of a block.
        reader.begin();

        while(true) {
            RecordHeader2 record = reader.nextHeader();
            switch(record.id) {
            case 0:
                this.finish(context, state);
                return;
            case 1:
                this.version = reader.readInt();
                break;
            case 3:
                this.label = reader.readString();
                break;
            case 4:
                this.readHeader(reader, record);
                break;
            case 5:
                this.skipChunkWithState(reader, record, context, state);
                break;
            case 6:
                this.skipChunkWithContext(reader, record, context);
                break;
            case 9:
                this.skipChunk(reader, record);
                break;
            case 10:
                this.skipChunkTen(reader, record);
                break;
            case 11:
                this.skipChunkEleven(reader, record);
                break;
            // Unknown record ids are skipped by their length, so new record kinds do not break the
            // loop.
            default:
                reader.skip(record.length);
            }
        }
    }

    void finish(ReadContext context, ParserState state) {
        throw null;
    }

    void skipChunkTen(TokenReader reader, RecordHeader2 record) {
        reader.skip(record.length);
    }

    void skipChunkEleven(TokenReader reader, RecordHeader2 record) {
        reader.skip(record.length);
    }
}
