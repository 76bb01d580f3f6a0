package app.core;

/**
 * The 255SHORT value coding of MicroType Express: one byte for 0 to 249, code 255 or 254 plus a
 * byte for 250 to 749, code 253 plus a big-endian word for the rest; code 250 first flips the sign.
 */
final class Interrupter {

    private Interrupter() {
    }

    /** Reads a 255SHORT. */
    static short read255Short(DataReader2 in) {
        int c = in.readByte() & 0xFF;
        if (c == 253) {
            return in.readShort();
        }
        int sign = 1;
        if (c == 250) {
            sign = -1;
            c = in.readByte() & 0xFF;
        }
        if (c == 255) {
            return (short) (sign * (250 + (in.readByte() & 0xFF)));
        }
        if (c == 254) {
            return (short) (sign * (500 + (in.readByte() & 0xFF)));
        }
        return (short) (sign * c);
    }

    /** Writes value as a 255SHORT. */
    static void writeCoordinate(short value, ByteWriter out) {
        int v = value;
        if (v >= 750 || v <= -750) {
            out.writeByte((byte) 253);
            out.writeShort(v);
            return;
        }
        if (v < 0) {
            out.writeByte((byte) 250);
            v = -v;
        }
        if (v >= 500) {
            out.writeByte((byte) 254);
            v -= 500;
        } else if (v >= 250) {
            out.writeByte((byte) 255);
            v -= 250;
        }
        out.writeByte((byte) v);
    }
}
