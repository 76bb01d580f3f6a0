/*
 * Turns decoded TIFF sample arrays into packed ARGB ints. getArgb scales each sample to 8 bits
 * through scaled, then picks the conversion by the photometric value, using the colour map only
 * for palette images. Every channel accessor calls getArgb and shifts out one byte. The depths are
 * cloned at construction, so later changes to the caller's array do not affect scaling.
 */
package app.core;

/**
 * The colours of decoded TIFF samples (int arrays, one element per sample) by the image's
 * PhotometricInterpretation: 0 WhiteIsZero and 1 BlackIsZero grey, 2 RGB (also YCbCr and
 * CIE L*a*b* data, which the reader turns into RGB), 3 palette, 5 CMYK. A sample after the colour
 * samples is alpha. Samples of other depths are scaled to 8 bits.
 */
final class TiffColorModel extends BaseDecoder {
    private final int photometric;
    private final int[] bits;
    private final char[] colorMap;

    TiffColorModel(int photometric, int[] bits, char[] colorMap, boolean hasAlpha) {
        super(sum(bits), bits, ColorSpace2.getInstance(photometric == 0 || photometric == 1 ? 1003 : 1000),
                hasAlpha, false, hasAlpha ? 3 : 1, 3);
        this.photometric = photometric;
        this.bits = bits.clone();
        this.colorMap = colorMap;
    }

    /**
     * Sums all sample depths but never returns less than 1, so an empty or all-zero depth array
     * gives 1.
     */
    private static int sum(int[] bits) {
        int total = 0;
        for (int b : bits) {
            total += b;
        }
        return Math.max(total, 1);
    }

    /** Sample i scaled from its bit depth to 0..255. */
    private int scaled(int[] samples, int i) {
        if (i >= samples.length) {
            return 0;
        }
        // A sample past the end of the depth array takes the last depth.
        int depth = bits[Math.min(i, bits.length - 1)];
        // The mask reads the int as unsigned, so a 32-bit sample with its top bit set stays
        // positive.
        long value = samples[i] & 0xFFFFFFFFL;
        if (depth == 8) {
            return (int) (value & 0xFF);
        }
        long max = depth >= 32 ? 0xFFFFFFFFL : (1L << depth) - 1;
        // Clamps the value to the depth's maximum and rounds to nearest: a 4-bit 15 gives (3825 +
        // 7) / 15 = 255, and a 4-bit 7 gives 1792 / 15 = 119.
        return (int) ((Math.min(value, max) * 255 + max / 2) / max);
    }

    private int colorSamples() {
        switch (photometric) {
            case 0:
            case 1:
            case 3:
                return 1;
            case 5:
                return 4;
            default:
                return 3;
        }
    }

    @Override
    public int getArgb(Object pixel) {
        int[] s = (int[]) pixel;
        // Alpha is the sample right after the colour samples: index 1 for grey or palette, 3 for
        // RGB and 4 for CMYK. Without it the pixel is opaque.
        int alpha = hasAlpha() && s.length > colorSamples() ? scaled(s, colorSamples()) : 255;
        int r;
        int g;
        int b;
        switch (photometric) {
            case 0: {
                // WhiteIsZero is inverted, so a sample of 0 is white.
                int grey = 255 - scaled(s, 0);
                r = g = b = grey;
                break;
            }
            case 1: {
                int grey = scaled(s, 0);
                r = g = b = grey;
                break;
            }
            case 3: {
                int entries = colorMap == null ? 0 : colorMap.length / 3;
                // The palette index is the raw sample, not scaled. A missing map or an index out
                // of range gives black.
                int index = s.length == 0 ? 0 : s[0];
                if (index < 0 || index >= entries) {
                    r = g = b = 0;
                } else {
                    // The map holds all reds, then all greens, then all blues, 16 bits each.
                    r = colorMap[index] >> 8;
                    // Each 16-bit entry keeps only its high byte: 0xFF80 gives 255.
                    g = colorMap[entries + index] >> 8;
                    b = colorMap[2 * entries + index] >> 8;
                }
                break;
            }
            case 5: {
                // k is the inverted black. Each channel is the inverted ink times k: C 0 and K 128
                // give k 127 and red 127.
                int k = 255 - scaled(s, 3);
                r = (255 - scaled(s, 0)) * k / 255;
                g = (255 - scaled(s, 1)) * k / 255;
                b = (255 - scaled(s, 2)) * k / 255;
                break;
            }
            default:
                r = scaled(s, 0);
                g = scaled(s, 1);
                b = scaled(s, 2);
                break;
        }
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public int getBandSample(int pixel) {
        // The int overloads wrap the value as a one-sample pixel. This one returns the red byte.
        return (getArgb(new int[] {pixel}) >> 16) & 0xFF;
    }

    @Override
    public int getDefaultSample(int pixel) {
        return (getArgb(new int[] {pixel}) >> 8) & 0xFF;
    }

    @Override
    public int getMaxSample(int pixel) {
        return getArgb(new int[] {pixel}) & 0xFF;
    }

    @Override
    public int getMinSample(int pixel) {
        // The unsigned shift keeps alpha in 0..255.
        return (getArgb(new int[] {pixel}) >>> 24) & 0xFF;
    }

    @Override
    public int getChannel0(Object pixel) {
        return (getArgb(pixel) >> 16) & 0xFF;
    }

    @Override
    public int getChannel1(Object pixel) {
        return (getArgb(pixel) >> 8) & 0xFF;
    }

    @Override
    public int getBlue(Object pixel) {
        return getArgb(pixel) & 0xFF;
    }

    @Override
    public int getAlpha(Object pixel) {
        return (getArgb(pixel) >>> 24) & 0xFF;
    }
}
