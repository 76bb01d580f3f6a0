package app.layout;

import app.layout.TokenReader;

/**
 * Reads a value and stores it in the parser state under its version key.
 */
class KeyedValueReader extends AttributeHandler {
    
    /**
     * Finalizes parsing and stores the parsed header result.
     */
    @Override
    void finish(ReadContext session, ParserState state) {
        // A null header stores nothing. A later value with the same version replaces an earlier
        // one.
        if (header != null) {
            state.entries.put(version, header);
        }
    }
    
    /**
     * Reads the value from the token stream.
     */
    @Override
    void skipChunkTen(TokenReader reader, RecordHeader2 recordHeader) {
        // Each call replaces header, so only the last value read is stored at finish.
        header = FormulaRecord.read(reader);
    }
}
