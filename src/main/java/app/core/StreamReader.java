/*
 * Reads fixed-layout records from a ByteSink2 through the DataReader primitives: arrays of signed
 * shorts widened to int, rectangles, scale transforms, colors, and coordinate pairs packed into
 * long values. The outer counts for readLongMatrix and readLongArrayU16 are read as unsigned
 * 16-bit values.
 */
package app.core;

final class StreamReader extends DataReader {
    StreamReader(ByteSink2 source) {
        super(source);
    }

    private int[] readIntArray(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            // Each short is sign-extended, so 0xFFFF in the stream becomes -1.
            values[i] = super.readShort();
        }
        return values;
    }

    private long[] readLongArray(int count) {
        long[] values = new long[count];
        for (int i = 0; i < count; i++) {
            values[i] = PackedPoint.pack(super.readShort(), super.readShort());
        }
        return values;
    }

    final IntRect readIntRect() {
        int[] values = readIntArray(4);
        // Values are passed in reverse read order, so shorts read as 1, 2, 3, 4 give IntRect(4, 3,
        // 2, 1); readRectangle keeps read order.
        return new IntRect(values[3], values[2], values[1], values[0]);
    }

    final Rectangle readNormalizedRectangle() {
        int[] values = readIntArray(4);
        return MathUtil.normalize(Rectangle.of(values[3], values[2], values[1], values[0]));
    }

    final ScaleTransform readScaleTransform() {
        short a = readShort();
        short b = readShort();
        short c = readShort();
        short d = readShort();
        return new ScaleTransform(a, b, c, d);
    }

    final long[][] readLongMatrix() {
        // Masking makes the count unsigned, so 0xFFFF gives 65535 rows rather than -1; all row
        // lengths are read before any row data.
        int outer = readShort() & 0xFFFF;
        long[][] values = new long[outer][];
        int[] lengths = readIntArray(outer);
        for (int i = 0; i < outer; i++) {
            values[i] = readLongArray(lengths[i]);
        }
        return values;
    }

    final long[] readLongArrayU16() {
        return readLongArray(readShort() & 0xFFFF);
    }

    final Color2 readColor() {
        int r = readByte() & 0xFF;
        int g = readByte() & 0xFF;
        int b = readByte() & 0xFF;
        // The fourth byte is read only to move past it.
        readByte();
        return new Color2(r, g, b);
    }

    final Rectangle readRectangle() {
        int[] values = readIntArray(4);
        return Rectangle.of(values[0], values[1], values[2], values[3]);
    }

    final long readPackedLong() {
        short a = super.readShort();
        short b = super.readShort();
        // The second short read goes to the packer first, while readLongArray packs in read order.
        return FloatPacker.pack(b, a);
    }

    final long readPackedLongAlt() {
        short a = super.readShort();
        short b = super.readShort();
        return PackedPoint.pack(b, a);
    }

    final int[] readIntList(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = super.readShort();
        }
        return values;
    }
}
