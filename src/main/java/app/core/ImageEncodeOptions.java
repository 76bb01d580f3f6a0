package app.core;

/**
 * How {@link ImageEncoder} writes one image into a PDF: the compression (0 automatic, 3 Flate,
 * 4 and 5 LZW, 6 JPEG), the JPEG quality, downsampling (target and minimum resolution), CMYK
 * output, whether transparency may stay (PDF/A-1 forbids it), interpolation, and where warnings go.
 */
public final class ImageEncodeOptions {

    private int compression;
    private int quality = 100;
    private ErrorListener reporter = NoOpLogger.INSTANCE;
    private boolean scaleToFit;
    private int targetDpi;
    private int minDpi;
    private int colorMode;
    private int sourceName;
    private boolean inverted;
    private boolean pdfA;
    private boolean auto;

    public int getCompression() {
        return compression;
    }

    public void setCompression(int value) {
        compression = value;
    }

    /** The JPEG quality, 0 to 100; 100 lets JPEG sources pass through unchanged. */
    public int getQuality() {
        return quality;
    }

    public void setQuality(int value) {
        quality = value;
    }

    public ErrorListener getReporter() {
        return reporter;
    }

    public void setReporter(ErrorListener value) {
        reporter = value == null ? NoOpLogger.INSTANCE : value;
    }

    /** Whether images are resampled down to the target resolution of their placement. */
    public boolean isScaleToFit() {
        return scaleToFit;
    }

    public void setScaleToFit(boolean value) {
        scaleToFit = value;
    }

    public int getTargetDpi() {
        return targetDpi;
    }

    public void setTargetDpi(int value) {
        targetDpi = value;
    }

    /** Images at or below this resolution are not resampled; 0 resamples any. */
    public int getMinDpi() {
        return minDpi;
    }

    public void setMinDpi(int value) {
        minDpi = value;
    }

    /** The color mode: 0 keeps the image colors, any other value writes CMYK. */
    public void setColorMode(int value) {
        colorMode = value;
    }

    public boolean isCmyk() {
        return colorMode != 0;
    }

    /** The message code warnings are reported with. */
    public int getSourceName() {
        return sourceName;
    }

    public void setSourceName(int value) {
        sourceName = value;
    }

    /** Whether transparency is kept (as a mask or blended into the colors) rather than flattened. */
    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean value) {
        inverted = value;
    }

    /** Whether the image's transparency may stay (as a soft mask); otherwise it is flattened with a warning. */
    public boolean isPdfA() {
        return pdfA;
    }

    public void setPdfA(boolean value) {
        pdfA = value;
    }

    /** Whether viewers may interpolate (smooth) the image when scaling it. */
    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean value) {
        auto = value;
    }
}
