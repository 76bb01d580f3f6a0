package app.core;

/**
 * Reads the values a TrueType glyph program pushes before its first other instruction (NPUSHB,
 * NPUSHW, PUSHB[n], PUSHW[n]), leaving the reader on that instruction.
 */
final class ValueListReader {

    private ValueListReader() {
    }

    /**
     * The pushed values in order (bytes unsigned, words signed). A push whose data runs past the
     * end of the input is not taken: the reader is left on it, as on any other instruction.
     */
    static IntList read(DataReader2 reader) {
        IntList values = new IntList();
        ByteSink2 input = reader.getInput();
        long end = input.getLength();
        while (input.getPosition() + 1 < end) {
            long start = input.getPosition();
            int op = reader.readByte() & 0xFF;
            int count;
            int size;
            if (op == 0x40 || op == 0x41) {
                count = reader.readByte() & 0xFF;
                size = (op & 1) + 1;
            } else if (op >= 0xB0 && op < 0xC0) {
                count = 1 + (op & 7);
                size = ((op & 8) >> 3) + 1;
            } else {
                input.seek(start);
                break;
            }
            if (input.getPosition() + (long) size * count > end) {
                input.seek(start);
                break;
            }
            for (int k = 0; k < count; k++) {
                values.add(size == 1 ? reader.readByte() & 0xFF : reader.readShort());
            }
        }
        return values;
    }
}
