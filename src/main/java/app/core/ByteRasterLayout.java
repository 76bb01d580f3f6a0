package app.core;

/**
 * A {@link RasterLayout} of unsigned samples: 8-bit (transfer type 0) or 16-bit (type 1). A
 * stored value keeps only the low 8 or 16 bits.
 */
final class ByteRasterLayout extends RasterLayout {
    private final int mask;
    private final byte[] bytes;
    private final char[] shorts;

    ByteRasterLayout(int transferType, int width, int height, int pixelStride, int scanlineStride, int[] bandOffsets) {
        super(transferType, width, height, pixelStride, scanlineStride, bandOffsets);
        this.mask = transferType == 0 ? 0xFF : 0xFFFF;
        this.bytes = transferType == 0 ? new byte[storageSize()] : null;
        this.shorts = transferType == 0 ? null : new char[storageSize()];
    }

    @Override
    public int getSample(int x, int y, int b) {
        int i = indexOf(x, y, b);
        return bytes != null ? bytes[i] & mask : shorts[i];
    }

    @Override
    public void setSample(int x, int y, int b, int value) {
        int i = indexOf(x, y, b);
        if (bytes != null) {
            bytes[i] = (byte) value;
        } else {
            shorts[i] = (char) (value & mask);
        }
    }
}
