package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;

final class IntPair
{
    int first;
    int second;

    IntPair() {
        first = 0;
        second = 0;
    }

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Writes first and then second. readFrom must read them in the same order.
     */
    final void writeTo(PrimitiveWriter writer) {
        writer.writeLittleEndianInt(first);
        writer.writeLittleEndianInt(second);
    }

    final void readFrom(DataReader reader) {
        first = reader.readInt();
        second = reader.readInt();
    }

    @Override
    public final String toString() {
        // Prints "-" for the all-zero pair, otherwise "first, second".
        return (first == 0) && (second == 0) ? "-" : StringUtils2.format("{0}, {1}", first, second);
    }
}
