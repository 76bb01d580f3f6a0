package app.core;

/**
 * Rounding of lengths and conversion of pixel counts between resolutions.
 */
public final class Units {

    /** The screen resolution pixel counts are scaled to. */
    private static final double SCREEN_DPI = 96.0;

    private Units() {
    }

    /** pixels at dpi as the number of 96-dpi pixels covering the same length, rounded. */
    public static int scaleByResolution(int pixels, double dpi) {
        return round(pixels * SCREEN_DPI / dpi);
    }

    /** Rounds half away from zero. */
    public static int round(double value) {
        return (int) (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
    }

    /** A length in points as EMUs (12700 to the point), the unit of DrawingML lengths. */
    public static float fromPoints(float points) {
        return points * 12700f;
    }
}
