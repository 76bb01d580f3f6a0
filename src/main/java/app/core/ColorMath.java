package app.core;

/**
 * Converts color components between sRGB (gamma) values and linear values.
 */
public final class ColorMath {
    /**
     * Converts a color component, from gamma (sRGB) color space, to a linear value between 0 and 1.
     *
     * @param component The value of the color component: 0 to 255.
     * @return The linear color component: 0 to 1.
     */
    public static double srgbToLinear(int component) {
        // Inputs outside 0..255 are clamped to 0 or 1.
        double temp = component / 255.0;
        if (temp < 0.0) {
            return 0.0;
        }
        // This is the linear segment. For example, 10/255 ≈ 0.0392 gives about 0.00304.
        if (temp <= 0.04045) {
            return temp / 12.92;
        }
        if (temp <= 1.0) {
            // For example, 128 gives 0.502, and ((0.502+0.055)/1.055)^2.4 ≈ 0.216.
            return Math.pow((temp + 0.055) / 1.055, 2.4);
        }
        return 1.0;
    }

    /**
     * Converts a list of linear color component values to a packed RGB Color2 value.
     *
     * @param components The linear color components: 0 to 1.
     * @return An ARGB Color2. The alpha component is always 255.
     */
    public static Color2 packColor(double[] components) {
        // Starting from 255 and shifting once per component means that, with three components, 255
        // lands in the alpha byte, giving 0xFFRRGGBB.
        int pix = 255;
        for (int i = 0, len = components.length; i < len; i++) {
            pix <<= 8;
            pix |= linearToSrgbByte(components[i]);
        }
        return new Color2(pix);
    }

    /**
     * Converts a color component value from a linear value to a sRGB value.
     *
     * @param component The color component: 0 to 1.
     * @return The sRGB color value: 0 to 255.
     */
    public static int linearToSrgbByte(double component) {
        // This is the inverse of the sRGB curve, with results clamped to 0..1 before scaling.
        double temp = component < 0.0 ? 0.0 : (
                component <= 0.0031308 ? 12.92 * component : (component < 1.0 ? (1.055 * Math.pow(
                        component, 1.0 / 2.4)) - 0.055 : 1.0));
        return MathUtil.roundToInt(temp * 255.0);
    }

    /**
     * Converts a packed ARGB Color2 value to a list of (linear) color component values.
     *
     * @param color An ARGB Color2.
     * @return The (linear) color components: 0 to 1.
     */
    public static double[] unpackColor(Color2 color) {
        int mm = color.getArgb();
        double[] components = new double[3];
        // Blue is read from the low byte first, filling the array from index 2 downward. Alpha is
        // ignored.
        for (int i = 2; i >= 0; i--) {
            components[i] = srgbToLinear(mm & 255);
            mm >>= 8;
        }
        return components;
    }

    /**
     * The colour a fraction t of the way from a to b, each channel (alpha included) moved
     * separately and cut toward zero: from 0 to 255 at 0.5 gives 127.
     */
    public static Color2 interpolate(Color2 a, Color2 b, float t) {
        return new Color2(lerp(a.getAlpha(), b.getAlpha(), t), lerp(a.getRed(), b.getRed(), t),
                lerp(a.getGreen(), b.getGreen(), t), lerp(a.getBlue(), b.getBlue(), t));
    }

    private static int lerp(int from, int to, float t) {
        return (int) (from + (to - from) * t);
    }
}
