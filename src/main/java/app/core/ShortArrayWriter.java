package app.core;

/**
 * Writes values as TrueType push instructions: runs of values that fit a byte go out as PUSHB,
 * the others as PUSHW (big-endian words); runs of up to 8 use the short forms, longer runs NPUSHB
 * or NPUSHW with a count of at most 255.
 */
final class ShortArrayWriter {

    private ShortArrayWriter() {
    }

    static void write(ByteWriter out, short[] values) {
        int i = 0;
        while (i < values.length) {
            boolean bytes = values[i] >= 0 && values[i] < 256;
            int run = 1;
            while (run < 255 && i + run < values.length
                    && (values[i + run] >= 0 && values[i + run] < 256) == bytes) {
                run++;
            }
            if (run <= 8) {
                out.writeByte((byte) ((bytes ? 0xB0 : 0xB8) + run - 1));
            } else {
                out.writeByte((byte) (bytes ? 0x40 : 0x41));
                out.writeByte((byte) run);
            }
            for (int k = i; k < i + run; k++) {
                if (bytes) {
                    out.writeByte((byte) values[k]);
                } else {
                    out.writeShort(values[k]);
                }
            }
            i += run;
        }
    }
}
