package app.core;

/**
 * Colour helpers for writers: alpha flattening and the packed-int colour form (ARGB in an int,
 * 0 standing for "no colour").
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * The colour painted over the opaque background, as one opaque colour: each channel is
     * colour * alpha + background * (1 - alpha). An opaque colour is returned as is.
     */
    public static Color2 flatten(Color2 color, Color2 background) {
        int alpha = color.getAlpha();
        if (alpha >= 255) {
            return color;
        }
        float a = alpha / 255f;
        int r = Math.round(color.getRed() * a + background.getRed() * (1 - a));
        int g = Math.round(color.getGreen() * a + background.getGreen() * (1 - a));
        int b = Math.round(color.getBlue() * a + background.getBlue() * (1 - a));
        return new Color2(r, g, b);
    }

    /** Whether the packed colour is the empty colour (0: no colour set). */
    public static boolean isEmpty(int argb) {
        return argb == 0;
    }

    /** The packed colour as an ARGB int (the packed form already is one). */
    public static int toArgb(int argb) {
        return argb;
    }
}
