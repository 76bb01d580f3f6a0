package app.core;

/**
 * The pixels of a bitmap as a PDF image stream takes them: one sample byte per component, rows top
 * to bottom, and the alpha channel apart as one byte a pixel (the soft mask). The color model
 * follows {@link ColorSpace#forColorSpace(int)}: 0 RGB (3 bytes a pixel), 1 indexed (1 byte a pixel
 * into the palette), 2 gray (1 byte a pixel), 3 CMYK (4 bytes a pixel).
 */
final class PdfRaster {
    private final int width;
    private final int height;
    private int colorModel;
    private byte[] pixels;
    private byte[] alpha;
    private Color2[] palette;
    private int[] source;

    PdfRaster(int width, int height, int colorModel, byte[] pixels, byte[] alpha, Color2[] palette) {
        this.width = width;
        this.height = height;
        this.colorModel = colorModel;
        this.pixels = pixels;
        this.alpha = alpha == null ? ArrayOps.EMPTY_BYTES : alpha;
        this.palette = palette == null ? new Color2[0] : palette;
    }

    /**
     * Splits ARGB pixels into RGB samples and an alpha mask; the mask is left empty when every
     * pixel is opaque.
     */
    static PdfRaster of(ParsedDocument bitmap) {
        int[] argb = bitmap.getPixels();
        byte[] rgb = new byte[argb.length * 3];
        byte[] mask = bitmap.hasTransparency() ? new byte[argb.length] : ArrayOps.EMPTY_BYTES;
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            rgb[i * 3] = (byte) (p >> 16);
            rgb[i * 3 + 1] = (byte) (p >> 8);
            rgb[i * 3 + 2] = (byte) p;
            if (mask.length != 0) {
                mask[i] = (byte) (p >>> 24);
            }
        }
        PdfRaster raster = new PdfRaster(bitmap.getWidth(), bitmap.getHeight(), 0, rgb, mask, null);
        raster.source = argb;
        return raster;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }

    /** The sample bytes (the live array). */
    final byte[] getPixels() {
        return this.pixels;
    }

    /** The alpha mask, one byte a pixel; empty when there is none (the live array). */
    final byte[] getAlpha() {
        return this.alpha;
    }

    final void setAlpha(byte[] alpha) {
        this.alpha = alpha == null ? ArrayOps.EMPTY_BYTES : alpha;
    }

    final boolean hasAlphaChannel() {
        return this.alpha.length != 0;
    }

    /** The palette of an indexed raster (the live array); empty for the other models. */
    final Color2[] getPalette() {
        return this.palette;
    }

    final int getColorModel() {
        return this.colorModel;
    }

    final int getBitsPerComponent() {
        return 8;
    }

    /** Only RGB and indexed rasters can be turned into CMYK samples. */
    final boolean canConvert() {
        return this.colorModel == 0 || this.colorModel == 1;
    }

    /**
     * The same pixels as CMYK samples (naive conversion: k = 255 - max(r, g, b), each of c, m, y
     * the rest of its channel relative to 255 - k); the alpha mask is kept.
     */
    final PdfRaster convertToCmyk() {
        int count = this.width * this.height;
        byte[] cmyk = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            int r, g, b;
            if (this.colorModel == 1) {
                Color2 c = this.palette[this.pixels[i] & 0xFF];
                r = c.getRed();
                g = c.getGreen();
                b = c.getBlue();
            } else {
                r = this.pixels[i * 3] & 0xFF;
                g = this.pixels[i * 3 + 1] & 0xFF;
                b = this.pixels[i * 3 + 2] & 0xFF;
            }
            int max = Math.max(r, Math.max(g, b));
            int k = 255 - max;
            if (max != 0) {
                cmyk[i * 4] = (byte) ((max - r) * 255 / max);
                cmyk[i * 4 + 1] = (byte) ((max - g) * 255 / max);
                cmyk[i * 4 + 2] = (byte) ((max - b) * 255 / max);
            }
            cmyk[i * 4 + 3] = (byte) k;
        }
        return new PdfRaster(this.width, this.height, 3, cmyk, this.alpha, null);
    }

    /** Drops the ARGB pixels this raster was split from; the sample bytes stay. */
    final void release() {
        this.source = null;
    }
}
