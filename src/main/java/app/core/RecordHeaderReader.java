package app.core;

/**
 * Reads one point of a MicroType Express glyph outline in the triplet coding: the flag byte (read
 * before, with the other flags) has the off-curve bit on top, and its low 7 bits tell how many
 * bytes follow, how their bits split between the x and y moves, a base and the signs (bit 0 for x
 * or the only axis, bit 1 for y).
 */
final class RecordHeaderReader {

    private RecordHeaderReader() {
    }

    /**
     * Fills header with the point's move (left = dx, top = dy) and whether it is on the curve
     * (compressed).
     */
    static void read(DataReader2 data, byte flagByte, RecordHeader header) {
        int flag = flagByte & 0x7F;
        int dx;
        int dy;
        if (flag < 10) {
            dx = 0;
            dy = withSign(flag, ((flag & 14) << 7) + unsignedByte(data));
        } else if (flag < 20) {
            dx = withSign(flag, (((flag - 10) & 14) << 7) + unsignedByte(data));
            dy = 0;
        } else if (flag < 84) {
            int b0 = flag - 20;
            int b1 = unsignedByte(data);
            dx = withSign(flag, 1 + (b0 & 0x30) + (b1 >> 4));
            dy = withSign(flag >> 1, 1 + ((b0 & 0x0C) << 2) + (b1 & 0x0F));
        } else if (flag < 120) {
            int b0 = flag - 84;
            int bx = unsignedByte(data);
            int by = unsignedByte(data);
            dx = withSign(flag, 1 + (b0 / 12 << 8) + bx);
            dy = withSign(flag >> 1, 1 + ((b0 % 12 >> 2) << 8) + by);
        } else if (flag < 124) {
            int b1 = unsignedByte(data);
            int b2 = unsignedByte(data);
            int b3 = unsignedByte(data);
            dx = withSign(flag, b1 << 4 | b2 >> 4);
            dy = withSign(flag >> 1, (b2 & 0x0F) << 8 | b3);
        } else {
            dx = withSign(flag, data.readShort() & 0xFFFF);
            dy = withSign(flag >> 1, data.readShort() & 0xFFFF);
        }
        header.left = (short) dx;
        header.top = (short) dy;
        header.compressed = (flagByte & 0x80) == 0;
    }

    private static int unsignedByte(DataReader2 data) {
        return data.readByte() & 0xFF;
    }

    private static int withSign(int flag, int magnitude) {
        return (flag & 1) != 0 ? magnitude : -magnitude;
    }
}
