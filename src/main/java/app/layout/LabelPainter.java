/*
 * Reads a formula record from the token stream, then registers it under this handler's version if
 * one was read.
 */
package app.layout;

import app.layout.TokenReader;

class LabelPainter extends AttributeHandler {
    @Override
    void skipChunk(TokenReader reader, RecordHeader2 recordHeader) {
        this.header = FormulaRecord.read(reader);
    }

    @Override
    void finish(ReadContext context, ParserState state) {
        if(this.header != null) {
            state.registry.put(this.version, this.header);
        }

    }
}
