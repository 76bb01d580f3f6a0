package app.text.codec;

import app.layout.ByteUtil2;

/**
 * Sizes of pictures read from their own headers, and the set-up of a surface pictures are drawn on.
 */
public final class Geometry {

    private Geometry() {
    }

    /**
     * Sets a drawing surface up for drawing pictures at their best: high-quality smoothing (mode 2)
     * and filtered (bilinear) scaling of the images drawn.
     */
    public static void prepare(ByteUtil2 graphics) {
        graphics.setSmoothingMode(2);
        graphics.setFilteringImages(true);
    }

    /**
     * The width and height in pixels at dpi of a metafile picture, from its header: an enhanced
     * metafile (MS-EMF EMR_HEADER, " EMF" at offset 40) by its frame rectangle in 0.01 mm, a
     * placeable Windows metafile (MS-WMF META_PLACEABLE, key 0x9AC6CDD7) by its bounding box in
     * its units per inch. The flag marks a picture stored as an enhanced metafile; it is used only
     * when the header does not tell. {0, 0} when the size cannot be read.
     */
    public static int[] measure(boolean enhanced, byte[] data, int dpi) {
        int[] size = {0, 0};
        if (data == null) {
            return size;
        }
        if (data.length >= 44 && readInt(data, 0) == 1 && readInt(data, 40) == 0x464D4520) {
            return emfSize(data, dpi);
        }
        if (data.length >= 22 && readInt(data, 0) == 0x9AC6CDD7) {
            int left = readShort(data, 6);
            int top = readShort(data, 8);
            int right = readShort(data, 10);
            int bottom = readShort(data, 12);
            int inch = readShort(data, 14) & 0xFFFF;
            if (inch != 0) {
                size[0] = (int) Math.round(Math.abs(right - left) * (double) dpi / inch);
                size[1] = (int) Math.round(Math.abs(bottom - top) * (double) dpi / inch);
            }
            return size;
        }
        if (enhanced && data.length >= 40 && readInt(data, 0) == 1) {
            return emfSize(data, dpi);
        }
        return size;
    }

    /** The frame rectangle (offset 24: left, top, right, bottom in 0.01 mm) in pixels at dpi. */
    private static int[] emfSize(byte[] data, int dpi) {
        int left = readInt(data, 24);
        int top = readInt(data, 28);
        int right = readInt(data, 32);
        int bottom = readInt(data, 36);
        return new int[] {
            (int) Math.round(Math.abs(right - left) / 2540.0 * dpi),
            (int) Math.round(Math.abs(bottom - top) / 2540.0 * dpi)};
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    private static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }
}
