package app.core;

/**
 * Colour model base: how a pixel's samples (of a DataBuffer transfer type) map to colour and alpha
 * in a {@link ColorSpace2}. The colour bands come first and alpha, when present, is the last band.
 */
public abstract class BaseDecoder {

    /** Bits per pixel, all bands together. */
    protected final int pixelBits;

    /** Bits of each band, alpha last. */
    protected final int[] rowTree;

    /** Number of bands, alpha included. */
    protected final int rowCount;

    /** Number of colour bands (the colour space's components). */
    protected final int columnCount;

    /** Whether the pixels carry an alpha band. */
    protected final boolean columnTree;

    /** Whether the colour bands are premultiplied by alpha. */
    protected final boolean TypeTable;

    /** 1 opaque, 2 bitmask, 3 translucent. */
    protected final int transparency;

    /** DataBuffer type of one sample (0 byte, 1 ushort, 2 short, 3 int, 4 float, 5 double). */
    protected final int transferType;

    protected final ColorSpace2 colorSpace;

    /** The colour space's family (6 for grey). */
    protected final int grid;

    /** Whether the colour space is sRGB itself, so colours need no conversion. */
    protected final boolean isIdentity;

    protected BaseDecoder(int pixelBits, int[] bits, ColorSpace2 colorSpace, boolean hasAlpha,
            boolean alphaPremultiplied, int transparency, int transferType) {
        if (pixelBits < 1) {
            throw new IllegalArgumentException("Number of bits must be > 0");
        }
        this.pixelBits = pixelBits;
        this.colorSpace = colorSpace;
        this.columnCount = colorSpace.getComponentCount();
        this.rowCount = hasAlpha ? this.columnCount + 1 : this.columnCount;
        this.rowTree = bits.clone();
        this.columnTree = hasAlpha;
        this.TypeTable = hasAlpha && alphaPremultiplied;
        this.transparency = transparency;
        this.transferType = transferType;
        this.grid = colorSpace.getSpaceType();
        this.isIdentity = colorSpace == ColorSpace2.getInstance(1000);
    }

    public final ColorSpace2 getColorSpace() {
        return this.colorSpace;
    }

    public final int getTransferType() {
        return this.transferType;
    }

    public final int getPixelSize() {
        return this.pixelBits;
    }

    public final int getBandCount() {
        return this.rowCount;
    }

    public final boolean hasAlpha() {
        return this.columnTree;
    }

    /** Red of a pixel packed in an int. */
    public abstract int getBandSample(int pixel);

    /** Green of a pixel packed in an int. */
    public abstract int getDefaultSample(int pixel);

    /** Blue of a pixel packed in an int. */
    public abstract int getMaxSample(int pixel);

    /** Alpha of a pixel packed in an int. */
    public abstract int getMinSample(int pixel);

    /** Red (0-255) of a pixel given as an array of samples. */
    public abstract int getChannel0(Object pixel);

    /** Green (0-255) of a pixel given as an array of samples. */
    public abstract int getChannel1(Object pixel);

    /** Blue (0-255) of a pixel given as an array of samples. */
    public abstract int getBlue(Object pixel);

    /** Alpha (0-255) of a pixel given as an array of samples. */
    public abstract int getAlpha(Object pixel);

    /** The pixel as a non-premultiplied 0xAARRGGBB int. */
    public int getArgb(Object pixel) {
        return (getAlpha(pixel) << 24) | (getChannel0(pixel) << 16) | (getChannel1(pixel) << 8) | getBlue(pixel);
    }

    /** Linear-RGB to sRGB tables, built on first use. */
    private static byte[] linearToSrgb8;
    private static byte[] linearToSrgb16;

    /**
     * Whether pixels of the colour space convert to sRGB through a lookup table: true for the
     * linear-RGB space (id 1004) only.
     */
    public static boolean supportsLookup(ColorSpace2 colorSpace) {
        return colorSpace == ColorSpace2.getInstance(1004);
    }

    /** sRGB value (0-255) of each 8-bit linear-RGB value. */
    public static synchronized byte[] lookupTable8() {
        if (linearToSrgb8 == null) {
            linearToSrgb8 = linearToSrgbTable(256);
        }
        return linearToSrgb8;
    }

    /** sRGB value (0-255) of each 16-bit linear-RGB value. */
    public static synchronized byte[] lookupTable16() {
        if (linearToSrgb16 == null) {
            linearToSrgb16 = linearToSrgbTable(65536);
        }
        return linearToSrgb16;
    }

    /** The sRGB transfer curve sampled at size evenly spaced linear values from 0 to 1. */
    private static byte[] linearToSrgbTable(int size) {
        byte[] table = new byte[size];
        double max = size - 1;
        for (int i = 0; i < size; i++) {
            double linear = i / max;
            double srgb = linear <= 0.0031308 ? linear * 12.92 : 1.055 * Math.pow(linear, 1.0 / 2.4) - 0.055;
            table[i] = (byte) Math.round(srgb * 255.0);
        }
        return table;
    }
}
