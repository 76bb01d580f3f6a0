/*
 * Pair of shorts, either given directly or read from a reader as two unsigned shorts, first then
 * second.
 */
package app.core;

final class ShortPair {

    short first, second;

    ShortPair(DataReader2 reader) {
        this.first = reader.readUnsignedShort();
        this.second = reader.readUnsignedShort();
    }

    ShortPair(short first, short second) {
        this.first = first;
        this.second = second;
    }
}
