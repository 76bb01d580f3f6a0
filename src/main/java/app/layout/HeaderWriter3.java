package app.layout;

import app.text.codec.ByteEncoder;

/**
 * Record 343. Its size is 88 fixed bytes plus two bytes per character of each of the three
 * strings. For example, strings of 3 and 5 characters plus a null give 88 + 6 + 10 = 104.
 */
class HeaderWriter3 extends BaseRecord {
    HeaderWriter3(ByteUtils source) {
        this.sid = 343;
        byte[] terminator = new byte[]{(byte) -1, (byte) -1, (byte) -1, (byte) -1};
        String first = source.X();
        int size = 88;
        // A null string adds no bytes here, and ByteWriter.i is given the same null below.
        if (first != null) {
            size += first.length() * 2;
        }

        String second = source.T0();
        if (second != null) {
            size += second.length() * 2;
        }

        String third = source.j0();
        if (third != null) {
            size += third.length() * 2;
        }

        this.data = new byte[size];
        ByteWriter.d(this.collectHeaderFields(source), this.data, 0);
        byte[] encoded = ByteEncoder.toBytes(Bytes.c(source.k0()));
        System.arraycopy(encoded, 0, this.data, 16, 4);
        encoded = ByteEncoder.toBytes(source.k());
        System.arraycopy(encoded, 0, this.data, 20, 4);
        int value = 1;
        // A c() of -1 means unset and is stored as 1.
        if (source.c() != -1) {
            value = source.c();
        }

        encoded = ByteEncoder.toBytes(value);
        System.arraycopy(encoded, 0, this.data, 24, 4);
        short flags = 0;
        // Bytes 28..31 are written only when E0() is true, otherwise they stay zero. An e() of 1
        // or less is stored as 1.
        if (source.E0()) {
            flags = 1;
            value = 1;
            if (source.e() > 1) {
                value = source.e();
            }

            encoded = ByteEncoder.toBytes(value);
            System.arraycopy(encoded, 0, this.data, 28, 4);
        }

        if (source.G0()) {
            flags = (short) (flags | 2);
        }

        if (source.M0()) {
            flags = (short) (flags | 16);
        }

        if (source.B0()) {
            flags = (short) (flags | 8);
        }

        // Flag bits are 1 (E0), 2 (G0), 8 (B0) and 16 (M0). Only the low byte is stored.
        this.data[32] = (byte) flags;
        encoded = ByteEncoder.toBytes(source.A);
        System.arraycopy(encoded, 0, this.data, 36, 4);
        encoded = ByteEncoder.toBytes(source.B);
        System.arraycopy(encoded, 0, this.data, 40, 4);
        encoded = ByteEncoder.toBytes(source.C);
        System.arraycopy(encoded, 0, this.data, 44, 4);
        encoded = ByteEncoder.toBytes(source.D);
        System.arraycopy(encoded, 0, this.data, 48, 4);
        encoded = ByteEncoder.toBytes(source.E);
        System.arraycopy(encoded, 0, this.data, 52, 4);
        encoded = ByteEncoder.toBytes(source.F);
        System.arraycopy(encoded, 0, this.data, 56, 4);
        // When N0() is -1, bytes 60..63 stay zero.
        if (source.N0() != -1) {
            encoded = ByteEncoder.toBytes(source.N0());
            System.arraycopy(encoded, 0, this.data, 60, 4);
        }

        // Strings must be written in the same order they were sized above. Each call returns the
        // next free offset.
        String text = source.X();
        int offset = ByteWriter.i(this.data, 64, text);
        text = source.T0();
        offset = ByteWriter.i(this.data, offset, text);
        text = source.j0();
        offset = ByteWriter.i(this.data, offset, text);
        // Three 4-byte -1 markers follow the strings and must fit inside the 88-byte fixed part.
        System.arraycopy(terminator, 0, this.data, offset, 4);
        offset += 4;
        System.arraycopy(terminator, 0, this.data, offset, 4);
        offset += 4;
        System.arraycopy(terminator, 0, this.data, offset, 4);
    }

    private CellRange collectHeaderFields(ByteUtils source) {
        CellRange range = new CellRange();
        range.firstColumn = source.x0();
        range.lastColumn = source.w0();
        range.firstRow = source.n0();
        range.lastRow = source.m0();
        return range;
    }
}
