/*
 * Reads and writes an action's body as an OfficeArt property table, keeping the params length in
 * step with the table's serialized size.
 */
package app.layout2;

import app.core.DataReader;

final class ContentWriter extends Action {
    private OfficeArtPropertyTable state;

    @Override
    protected final void readBody(DataReader reader) {
        // Clearing first keeps properties from an earlier read out of the new table.
        this.state.clear();
        this.state.read(reader, getParams().getLength(), getParams().getInstance());
    }

    final OfficeArtPropertyTable getState() {
        return this.state;
    }

    @Override
    protected final void writeBody(SpanWriter writer) {
        // The length is set before the table is written, so the params describe exactly the bytes
        // that follow.
        getParams().setLength(this.state.getByteLength());
        this.state.write(writer.getSpan());
    }

    ContentWriter(boolean tertiary) {
        super(tertiary ? 61730 : 61451, 3);
        this.state = new OfficeArtPropertyTable();
    }

    ContentWriter() {
        this(false);
    }
}
