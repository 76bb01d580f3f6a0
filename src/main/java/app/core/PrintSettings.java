package app.core;

/**
 * What the PCL writer (PclPageWriter) renders the pages with: the fonts, the resolution of the
 * printed raster in dots per inch, and where warnings go.
 */
public final class PrintSettings {
    private final FontSource fontSource;
    private final int resolution;
    private final ErrorListener warningCallback;
    private boolean rasterEnabled = true;

    /**
     * @param fontSource      the fonts the text of the pages is drawn with
     * @param resolution      the dots per inch of the raster; PCL printers take 75, 100, 150, 200,
     *                        300 and 600, and other values are rounded to the nearest of these
     * @param warningCallback where warnings go; may be null
     */
    public PrintSettings(FontSource fontSource, int resolution, ErrorListener warningCallback) {
        this.fontSource = fontSource;
        this.resolution = nearestResolution(resolution);
        this.warningCallback = warningCallback;
    }

    private static int nearestResolution(int dpi) {
        int[] supported = {75, 100, 150, 200, 300, 600};
        int best = supported[0];
        for (int value : supported) {
            if (Math.abs(value - dpi) < Math.abs(best - dpi)) {
                best = value;
            }
        }
        return best;
    }

    public FontSource getFontSource() {
        return fontSource;
    }

    /** The raster resolution in dots per inch. */
    public int getResolution() {
        return resolution;
    }

    /** Where warnings go; null when nobody listens. */
    public ErrorListener getWarningCallback() {
        return warningCallback;
    }

    /** Where warnings go; never null (warnings are dropped when nobody listens). */
    public ErrorListener getLogger() {
        return warningCallback != null ? warningCallback : NoOpLogger.INSTANCE;
    }

    /**
     * Whether elements the printer language cannot draw (skewed images, path gradients) are
     * rasterized into bitmaps; when off they are drawn as vectors with a warning. On by default.
     */
    public boolean isRasterEnabled() {
        return rasterEnabled;
    }

    public void setRasterEnabled(boolean rasterEnabled) {
        this.rasterEnabled = rasterEnabled;
    }
}
