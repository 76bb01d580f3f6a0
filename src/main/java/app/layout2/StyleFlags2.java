/*
 * Reads four bytes from a record in order, keeping the first three as raw values and treating the
 * fourth as a flag that is set only when it equals 1.
 */
package app.layout2;

final class StyleFlags2 {
    private byte first, second, third;
    private boolean enabled;

    StyleFlags2(RecordReader reader) {
        first = reader.readByte();
        second = reader.readByte();
        third = reader.readByte();
        enabled = reader.readByte() == 1;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final byte getThird() {
        return third;
    }

    final byte getSecond() {
        return second;
    }

    final byte getFirst() {
        return first;
    }
}
