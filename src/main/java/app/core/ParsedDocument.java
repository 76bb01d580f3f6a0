package app.core;

/**
 * The pixels read from a bitmap: ARGB ints row by row, and the same pixels as bytes (four a pixel,
 * B G R A, or one alpha byte a pixel for an alpha mask).
 */
public final class ParsedDocument {
    private final int width;
    private final int height;
    private final int[] pixels;
    private final byte[] data;

    public ParsedDocument(int width, int height, int[] pixels, byte[] data) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.data = data;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /** The ARGB pixels, row-major (the live array). */
    public final int[] getPixels() {
        return this.pixels;
    }

    /** The pixel bytes (the live array). */
    public final byte[] getData() {
        return this.data;
    }

    /** A copy of the pixel bytes. */
    public final byte[] toByteArray() {
        return this.data.clone();
    }

    /** Whether there is at least one pixel. */
    public final boolean hasContent() {
        return this.data.length > 0;
    }

    /** Whether some pixel is not fully opaque. */
    public final boolean hasTransparency() {
        for (int p : this.pixels) {
            if ((p >>> 24) != 0xFF) {
                return true;
            }
        }
        return false;
    }
}
