package app.core;

/**
 * Colour model for pixels packed in one int: each component occupies the bits of its mask (red,
 * green, blue and, when the alpha mask is not 0, alpha). Subclasses say how a packed pixel maps to
 * 8-bit sRGB components.
 */
public abstract class ComponentColorModel extends BaseDecoder {

    /** Bit mask of each component, alpha last. */
    protected final int[] masks;

    /** How far each component's bits are shifted up from bit 0. */
    protected final int[] shifts;

    /** Bits of each component. */
    protected final int[] componentSizes;

    /**
     * Factor from a component's raw value to 0-255: 255 / (2^bits - 1), so 1 for 8-bit
     * components.
     */
    protected final float[] scales;

    /** 3 colour components, plus one for alpha. */
    protected final int numComponents;

    /** Whether the alpha mask is not 0. */
    protected final boolean hasAlpha;

    /** Whether the colour components are premultiplied by alpha. */
    protected final boolean premultiplied;

    /** Whether the colour space is sRGB, so the scaled components are the colours. */
    protected final boolean direct;

    protected ComponentColorModel(ColorSpace2 colorSpace, int bits, int redMask, int greenMask,
            int blueMask, int alphaMask, boolean premultiplied, int transparency, int transferType) {
        super(bits, componentBits(redMask, greenMask, blueMask, alphaMask), colorSpace,
                alphaMask != 0, premultiplied, transparency, transferType);
        this.hasAlpha = alphaMask != 0;
        this.premultiplied = this.hasAlpha && premultiplied;
        this.numComponents = this.hasAlpha ? 4 : 3;
        this.masks = new int[this.numComponents];
        this.shifts = new int[this.numComponents];
        this.componentSizes = new int[this.numComponents];
        this.scales = new float[this.numComponents];
        int[] all = {redMask, greenMask, blueMask, alphaMask};
        for (int i = 0; i < this.numComponents; i++) {
            int mask = all[i];
            if (mask == 0 && i < 3) {
                throw new IllegalArgumentException("Colour component " + i + " has an empty mask");
            }
            this.masks[i] = mask;
            this.shifts[i] = Integer.numberOfTrailingZeros(mask);
            this.componentSizes[i] = Integer.bitCount(mask);
            long max = (1L << this.componentSizes[i]) - 1;
            this.scales[i] = 255f / (float) max;
        }
        this.direct = this.isIdentity;
    }

    /** The bit count of each non-empty mask, alpha last. */
    private static int[] componentBits(int redMask, int greenMask, int blueMask, int alphaMask) {
        int[] bits = new int[alphaMask != 0 ? 4 : 3];
        bits[0] = Integer.bitCount(redMask);
        bits[1] = Integer.bitCount(greenMask);
        bits[2] = Integer.bitCount(blueMask);
        if (alphaMask != 0) {
            bits[3] = Integer.bitCount(alphaMask);
        }
        return bits;
    }

    /** Red (0-255) of a packed pixel. */
    public abstract int getRed(int pixel);

    /** Green (0-255) of a packed pixel. */
    public abstract int getGreen(int pixel);

    /** Blue (0-255) of a packed pixel. */
    public abstract int getBlue(int pixel);

    /** Alpha (0-255) of a packed pixel. */
    public abstract int getAlpha(int pixel);

    /** The pixel held in the first element of a transfer-type array, as a 0xAARRGGBB int. */
    public int getRGB(Object data) {
        return (getAlpha(data) << 24) | (getChannel0(data) << 16) | (getChannel1(data) << 8) | getBlue(data);
    }

    /**
     * The raw samples (as extracted by mask and shift) as colour-space components from 0 to 1,
     * the colour components divided by alpha when premultiplied; alpha, if any, comes last.
     */
    protected float[] normalize(int[] samples) {
        float[] normalized = new float[this.numComponents];
        for (int i = 0; i < this.numComponents; i++) {
            float max = (float) ((1L << this.componentSizes[i]) - 1);
            normalized[i] = samples[i] / max;
        }
        if (this.premultiplied) {
            float alpha = normalized[this.numComponents - 1];
            for (int i = 0; i < 3; i++) {
                normalized[i] = alpha == 0f ? 0f : Math.min(1f, normalized[i] / alpha);
            }
        }
        for (int i = 0; i < 3; i++) {
            float min = this.colorSpace.getComponentMin(i);
            float range = this.colorSpace.getComponentMax(i) - min;
            normalized[i] = min + normalized[i] * range;
        }
        return normalized;
    }

    /** The packed pixel in the first element of a byte, short or int array. */
    private int pixelOf(Object data) {
        switch (this.transferType) {
            case 0:
                return ((byte[]) data)[0] & 0xFF;
            case 1:
            case 2:
                return ((short[]) data)[0] & 0xFFFF;
            case 3:
                return ((int[]) data)[0];
            default:
                throw new UnsupportedOperationException("Unsupported transfer type " + this.transferType);
        }
    }

    @Override
    public int getBandSample(int pixel) {
        return getRed(pixel);
    }

    @Override
    public int getDefaultSample(int pixel) {
        return getGreen(pixel);
    }

    @Override
    public int getMaxSample(int pixel) {
        return getBlue(pixel);
    }

    @Override
    public int getMinSample(int pixel) {
        return getAlpha(pixel);
    }

    @Override
    public int getChannel0(Object pixel) {
        return getRed(pixelOf(pixel));
    }

    @Override
    public int getChannel1(Object pixel) {
        return getGreen(pixelOf(pixel));
    }

    @Override
    public int getBlue(Object pixel) {
        return getBlue(pixelOf(pixel));
    }

    @Override
    public int getAlpha(Object pixel) {
        return getAlpha(pixelOf(pixel));
    }
}
