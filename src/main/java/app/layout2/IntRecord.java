/*
 * An Action record built with code 61457 whose body is one int, read and written unchanged; reset
 * sets it to 1.
 */
package app.layout2;

import app.core.DataReader;

final class IntRecord extends Action {
    private int value;

    IntRecord() {
        super(61457, 0);
    }

    @Override
    protected final void readBody(DataReader reader) {
        this.value = reader.readInt();
    }

    @Override
    protected final void writeBody(SpanWriter writer) {
        writer.writeInt(this.value);
    }

    final void reset() {
        this.value = 1;
    }
}
