/*
 * Keeps an action's body as raw bytes: readBody takes exactly the parameter length, and writeBody
 * writes them back unchanged.
 */
package app.layout2;

import app.core.DataReader;

final class StreamPayload extends Action {
    private byte[] payload;

    @Override
    protected final void readBody(DataReader reader) {
        this.payload = reader.readBytes(this.getParams().getLength());
    }

    @Override
    protected final void writeBody(SpanWriter writer) {
        writer.writeBytes(this.payload);
    }
}
