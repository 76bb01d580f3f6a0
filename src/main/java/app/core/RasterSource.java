package app.core;

/**
 * The layout of an image's samples in its {@link DataBuffer}: pixel-interleaved, one element per
 * sample, bands of a pixel side by side and rows one after another.
 */
public final class RasterSource {
    private final int width;
    private final int height;
    private final int bands;

    public RasterSource(int width, int height, int bands) {
        this.width = width;
        this.height = height;
        this.bands = bands;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumBands() {
        return bands;
    }

    /** Element index of band b of pixel (x, y). */
    private int indexOf(int x, int y, int b) {
        return (y * width + x) * bands + b;
    }

    /**
     * The samples of pixel (x, y) as an int array: inData when it is one of the right size,
     * otherwise a new array.
     */
    public Object getDataElements(int x, int y, Object inData, DataBuffer buffer) {
        int[] pixel = inData instanceof int[] && ((int[]) inData).length == bands ? (int[]) inData : new int[bands];
        for (int b = 0; b < bands; b++) {
            pixel[b] = buffer.getElemOffset(0, indexOf(x, y, b));
        }
        return pixel;
    }

    public void setSample(int x, int y, int b, int value, DataBuffer buffer) {
        buffer.setElem(0, indexOf(x, y, b), value);
    }
}
