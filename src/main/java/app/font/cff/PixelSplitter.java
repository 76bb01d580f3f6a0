package app.font.cff;

import app.layout.DocumentConverter;

/**
 * Reads the pixels of a bitmap out as bytes, as locking its bits for reading gives them: four
 * bytes per pixel in the order blue, green, red, alpha, rows from the top.
 */
final class PixelSplitter {

    private PixelSplitter() {
    }

    /**
     * Puts the bytes into data[0] and the row stride in bytes into stride[0] (positive: the first
     * row is the top one).
     */
    static void split(DocumentConverter image, byte[][] data, int[] stride) {
        int[] pixels = image.getArgbPixels();
        byte[] bytes = new byte[pixels.length * 4];
        int pos = 0;
        for (int argb : pixels) {
            bytes[pos++] = (byte) argb;
            bytes[pos++] = (byte) (argb >> 8);
            bytes[pos++] = (byte) (argb >> 16);
            bytes[pos++] = (byte) (argb >>> 24);
        }
        data[0] = bytes;
        stride[0] = image.getWidth() * 4;
    }
}
