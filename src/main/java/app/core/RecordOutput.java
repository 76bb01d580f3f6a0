package app.core;

/**
 * Little-endian writer of EMF+ record fields: besides the primitives, matrices (six floats),
 * ARGB colours, RectF rectangles, the graphics version and padding to a 4-byte boundary.
 */
final class RecordOutput extends PrimitiveWriter {
    /** The EMF+ graphics version written in the header record (GDI+ 1.1). */
    static final int VERSION = 0xDBC01002;

    RecordOutput(ByteSink2 stream) {
        super(stream);
    }

    /** Six floats: m11, m12, m21, m22, dx, dy. */
    final void writeMatrix(FloatMatrix matrix) {
        writeFloat(matrix.getScaleX());
        writeFloat(matrix.getSkewY());
        writeFloat(matrix.getSkewX());
        writeFloat(matrix.getScaleY());
        writeFloat(matrix.getTransX());
        writeFloat(matrix.getTransY());
    }

    /** The colour as one ARGB int. */
    final void writeColor(Color2 color) {
        writeInt(color.getArgb());
    }

    /** The 16-bit flags field of a record header. */
    final void writeFlags(short flags) {
        writeShort(flags);
    }

    final void writeVersion() {
        writeInt(VERSION);
    }

    final void writeUnsignedInt(int value) {
        writeInt(value);
    }

    /** A RectF: x, y, width, height as floats. */
    final void writeRect(Rectangle rect) {
        writeFloat(rect.getX());
        writeFloat(rect.getY());
        writeFloat(rect.getWidth());
        writeFloat(rect.getHeight());
    }

    /** Zero bytes after data of the given length, up to the next multiple of 4. */
    final void writePadding(int length) {
        for (int i = (4 - length % 4) % 4; i > 0; i--) {
            writeByte((byte) 0);
        }
    }
}
