package app.core;

/**
 * YCbCr to RGB by the directory's ReferenceBlackWhite and the ITU-R BT.601 luma coefficients
 * (0.299, 0.587, 0.114, the TIFF default): samples 0..255 in, RGB 0..255 out.
 */
final class YCbCrTransform extends ColorTransform {
    private static final float LUMA_RED = 0.299f;
    private static final float LUMA_GREEN = 0.587f;
    private static final float LUMA_BLUE = 0.114f;
    private final float[] reference;

    YCbCrTransform(TiffDirectory dir) {
        this.reference = dir.getReferenceBlackWhiteValues();
    }

    @Override
    public void transform(float y, float cb, float cr, float[] result) {
        // Each component is first brought to its nominal range: Y 0..255, Cb and Cr -127..127.
        float yy = (y - reference[0]) * 255f / (reference[1] - reference[0]);
        float cbb = (cb - reference[2]) * 127f / (reference[3] - reference[2]);
        float crr = (cr - reference[4]) * 127f / (reference[5] - reference[4]);
        float r = crr * (2 - 2 * LUMA_RED) + yy;
        float b = cbb * (2 - 2 * LUMA_BLUE) + yy;
        float g = (yy - LUMA_BLUE * b - LUMA_RED * r) / LUMA_GREEN;
        result[0] = clamp(r);
        result[1] = clamp(g);
        result[2] = clamp(b);
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
