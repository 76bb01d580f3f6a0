/*
 * Two ints that can be written to a stream, read back, or rebuilt from an eight-byte array.
 */
package app.layout2;

import app.core.BitConverter;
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
     * The pair as writeTo stores it: first and then second, each a little-endian int.
     */
    static IntPair fromBytes(byte[] bytes) {
        return new IntPair(BitConverter.toInt(bytes, 0), BitConverter.toInt(bytes, 4));
    }

    /**
     * Writes first and then second, eight bytes in all. readFrom and fromBytes expect this same
     * order.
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
        // The all-zero pair prints as "-". Otherwise first 3 and second 7 print as "3, 7".
        return (first == 0) && (second == 0) ? "-" : StringUtils2.format("{0}, {1}", first, second);
    }
}
