/*
 * Maps pixel indices of 1 to 16 bits to colours through a table of packed ARGB entries. Each entry
 * holds alpha in bits 24–31, red in 16–23, green in 8–15 and blue in 0–7. The public constructor
 * supplies no alpha, so every entry is opaque and the mode is 1. Pixel lookups unwrap a
 * one-element sample array into an index, mask it, and pick one byte from the entry.
 */
package app.core;

public final class Rgba8LookupTable extends BaseDecoder {
    private static int[] rgbBitDepths = {8, 8, 8};
    private static int[] rgbaBitDepths = {8, 8, 8, 8};
    private int[] table;
    private int mask;
    /**
     * Index of the first entry with alpha 0, or -1 if there is none.
     */
    private int firstTransparent = -1;
    /** The transparency mode of the table: 1 opaque, 2 some entries fully transparent, 3 partial alpha. */
    private int mode;
    /**
     * hasAlpha, componentCount and bitDepths are kept in step by updateMode: three 8-bit
     * components when opaque, four otherwise.
     */
    private boolean hasAlpha;
    private int componentCount = 3;
    private int[] bitDepths = rgbBitDepths;

    public Rgba8LookupTable(int bits, int size, byte[] reds, byte[] greens, byte[] blues) {
        this(bits, size, reds, greens, blues, null);
    }

    private Rgba8LookupTable(int bits, int size, byte[] reds, byte[] greens, byte[] blues, byte[] alphas) {
        super(bits, rgbBitDepths, ColorSpace2.getInstance(1000), false, false, 1, transferTypeForBits(bits));
        // Rejects bit sizes outside 1–16, which transferTypeForBits and mapCapacity rely on.
        if (bits <= 0 || bits > 16) {
            throw new IllegalArgumentException("Number of bits must be between 1 and 16.");
        }
        fillTable(size, reds, greens, blues, null);
        computeMask();
    }

    private void updateMode(int newMode) {
        // mode starts at 0, so the first call always applies. Later calls with the same mode leave
        // the fields untouched.
        if (this.mode != newMode) {
            this.mode = newMode;
            if (newMode == 1) {
                this.hasAlpha = false;
                this.componentCount = 3;
                this.bitDepths = rgbBitDepths;
                return;
            }
            this.hasAlpha = true;
            this.componentCount = 4;
            this.bitDepths = rgbaBitDepths;
        }
    }

    /** The array type pixels are passed in: bytes up to 8 bits, shorts up to 16 (0 byte, 1 ushort). */
    private static int transferTypeForBits(int bits) {
        return bits <= 8 ? 0 : 1;
    }

    /** The table index a pixel given as a one-element sample array holds. */
    private static int indexOf(Object pixel) {
        if (pixel instanceof byte[]) {
            // Byte and short samples are masked to read as unsigned, so 0xFF gives 255, not -1.
            return ((byte[]) pixel)[0] & 255;
        }
        if (pixel instanceof short[]) {
            return ((short[]) pixel)[0] & 65535;
        }
        return ((int[]) pixel)[0];
    }

    @Override
    public final int getChannel0(Object pixel) {
        return getBandSample(indexOf(pixel));
    }

    @Override
    public final int getChannel1(Object pixel) {
        return getDefaultSample(indexOf(pixel));
    }

    @Override
    public final int getBlue(Object pixel) {
        return getMaxSample(indexOf(pixel));
    }

    @Override
    public final int getAlpha(Object pixel) {
        return getMinSample(indexOf(pixel));
    }

    private static int mapCapacity(int bits, int size) {
        // Example: 4 bits and 10 entries give max(16, 10, 256) = 256. The table is never shorter
        // than 1 << bits or 256, so every masked index fits.
        return Math.max(Math.max(1 << bits, size), 256);
    }

    private void fillTable(int size, byte[] reds, byte[] greens, byte[] blues, byte[] alphas) {
        // The colour arrays must hold at least size entries. Table slots past size stay 0.
        if (size <= 0) {
            throw new IllegalArgumentException("Map size (" + size + ") must be >= 1");
        }
        this.table = new int[mapCapacity(this.pixelBits, size)];
        boolean allGray = true;
        int mode = 1;
        int alpha = 255;
        for (int i = 0; i < size; i++) {
            int red = reds[i] & 255;
            int green = greens[i] & 255;
            int blue = blues[i] & 255;
            allGray = allGray && red == green && green == blue;
            if (alphas != null) {
                alpha = alphas[i] & 255;
                if (alpha != 255) {
                    if (alpha == 0) {
                        // Mode only rises: a fully transparent entry lifts mode 1 to 2, and a
                        // partial alpha sets 3, which a later transparent entry does not lower.
                        if (mode == 1) {
                            mode = 2;
                        }
                        if (this.firstTransparent < 0) {
                            this.firstTransparent = i;
                        }
                    } else {
                        mode = 3;
                    }
                    allGray = false;
                }
            }
            this.table[i] = (red << 16) | (alpha << 24) | (green << 8) | blue;
        }
        updateMode(mode);
    }

    private final void computeMask() {
        // Depths of 3 and of 5–7 are rounded up to 4 and 8. Example: 3 bits gives mask 15 and 12
        // bits gives 4095. Each resulting mask is below the table capacity.
        int depth = this.pixelBits;
        if (depth == 3) {
            depth = 4;
        } else if (depth > 4 && depth < 8) {
            depth = 8;
        }
        this.mask = (1 << depth) - 1;
    }

    @Override // app.core.BaseDecoder
    public final int getBandSample(int i) {
        // Red byte of the entry at the masked index.
        return (this.table[i & this.mask] >> 16) & 255;
    }

    @Override // app.core.BaseDecoder
    public final int getMinSample(int i) {
        // Alpha byte, 255 for every entry when no alphas were supplied.
        return (this.table[i & this.mask] >> 24) & 255;
    }

    @Override // app.core.BaseDecoder
    public final int getMaxSample(int i) {
        // Blue byte, the lowest byte of the entry.
        return this.table[i & this.mask] & 255;
    }

    @Override // app.core.BaseDecoder
    public final int getDefaultSample(int i) {
        // Green byte of the entry.
        return (this.table[i & this.mask] >> 8) & 255;
    }
}
