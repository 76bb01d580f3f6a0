package app.core;

/**
 * The EMF header record (EMR_HEADER, 108 bytes) of an EMF+ picture: its bounds in device pixels,
 * its frame in hundredths of a millimetre and the reference device, from the picture's size in
 * points and the resolution.
 */
final class EmfFrameHeader {
    static final int SIZE = 108;

    private float widthPoints;
    private float heightPoints;
    private float dpiX = 96f;
    private float dpiY = 96f;
    private boolean committed;

    /** The picture size (packed: width in the low float, height in the high one) and resolution. */
    void setBounds(long packedSize, float dpiX, float dpiY) {
        this.widthPoints = Math.max(Float.intBitsToFloat((int) packedSize), 0f);
        this.heightPoints = Math.max(FloatPacker.highFloat(packedSize), 0f);
        this.dpiX = dpiX > 0 ? dpiX : 96f;
        this.dpiY = dpiY > 0 ? dpiY : 96f;
    }

    /** Fixes the values; the header can be written from now on. */
    void commit() {
        committed = true;
    }

    boolean isCommitted() {
        return committed;
    }

    /** Starts a new frame: the next header must be committed again. */
    void begin() {
        committed = false;
    }

    /** Back to an empty frame at 96 dpi. */
    void reset() {
        widthPoints = 0f;
        heightPoints = 0f;
        dpiX = 96f;
        dpiY = 96f;
    }

    float getDpiX() {
        return dpiX;
    }

    float getDpiY() {
        return dpiY;
    }

    /** The header of a file of fileSize bytes in recordCount records (the header included). */
    byte[] toBytes(int fileSize, int recordCount) {
        int widthPixels = Math.round(widthPoints * dpiX / 72f);
        int heightPixels = Math.round(heightPoints * dpiY / 72f);
        LittleEndianBuffer out = new LittleEndianBuffer();
        out.writeInt(1);
        out.writeInt(SIZE);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(Math.max(widthPixels - 1, 0));
        out.writeInt(Math.max(heightPixels - 1, 0));
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(Math.round(widthPoints * 2540f / 72f));
        out.writeInt(Math.round(heightPoints * 2540f / 72f));
        out.writeInt(0x464D4520);
        out.writeInt(0x10000);
        out.writeInt(fileSize);
        out.writeInt(recordCount);
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        // The reference device: this resolution, with its size in pixels and millimetres.
        out.writeInt(Math.max(widthPixels, 1));
        out.writeInt(Math.max(heightPixels, 1));
        out.writeInt(Math.max(Math.round(widthPoints * 25.4f / 72f), 1));
        out.writeInt(Math.max(Math.round(heightPoints * 25.4f / 72f), 1));
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(Math.max(Math.round(widthPoints * 25400f / 72f), 1));
        out.writeInt(Math.max(Math.round(heightPoints * 25400f / 72f), 1));
        return out.toByteArray();
    }

    /** Little-endian integers, shorts and floats into a growing array. */
    static final class LittleEndianBuffer extends java.io.ByteArrayOutputStream {
        void writeInt(int v) {
            write(v);
            write(v >>> 8);
            write(v >>> 16);
            write(v >>> 24);
        }

        void writeShort(int v) {
            write(v);
            write(v >>> 8);
        }

        void writeFloat(float v) {
            writeInt(Float.floatToIntBits(v));
        }

        /** UTF-16LE characters, without terminator. */
        void writeChars(String text) {
            for (int i = 0; i < text.length(); i++) {
                writeShort(text.charAt(i));
            }
        }

        /** Zero bytes up to a multiple of four. */
        void pad() {
            while (size() % 4 != 0) {
                write(0);
            }
        }
    }
}
