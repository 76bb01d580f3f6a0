package app.core;

/**
 * A {@link RasterLayout} of signed 16-bit (transfer type 2) or 32-bit (type 3 and others)
 * samples, each kept in an int.
 */
final class GenericRasterLayout extends RasterLayout {
    private final int[] data;

    GenericRasterLayout(int transferType, int width, int height, int pixelStride, int scanlineStride, int[] bandOffsets) {
        super(transferType, width, height, pixelStride, scanlineStride, bandOffsets);
        this.data = new int[storageSize()];
    }

    @Override
    public int getSample(int x, int y, int b) {
        return data[indexOf(x, y, b)];
    }

    /** Type 2 keeps the value as a signed 16-bit sample. */
    @Override
    public void setSample(int x, int y, int b, int value) {
        data[indexOf(x, y, b)] = getTransferType() == 2 ? (short) value : value;
    }
}
