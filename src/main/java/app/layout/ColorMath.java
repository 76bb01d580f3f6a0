package app.layout;

import app.core.Color2;

/**
 * The colour transforms of a colour's modifier list (FilterList): the DrawingML transforms by
 * their type codes, and applyPrimary, the spreadsheet tint of a cell colour. Values are fractions
 * (100000 in the file is 1.0) except the hue transforms, which take degrees. The red, green, blue,
 * tint and shade transforms work on linear RGB, the hue, saturation and luminance transforms on
 * HSL, the others on the colour as it is (sRGB). Every transform keeps the alpha unless it is an
 * alpha transform.
 */
final class ColorMath {

    private ColorMath() {
    }

    /**
     * The spreadsheet tint (-1 to 1) of a theme or indexed colour: a negative tint darkens the
     * luminance by that fraction, a positive tint moves it that fraction of the way to white.
     */
    static Color2 applyPrimary(Color2 color, double tint) {
        if (tint == 0.0) {
            return color;
        }
        double[] hsl = toHsl(color);
        if (tint < 0.0) {
            hsl[2] = hsl[2] * (1.0 + tint);
        } else {
            hsl[2] = hsl[2] * (1.0 - tint) + tint;
        }
        return fromHsl(color.getAlpha(), hsl);
    }

    /** tint: the fraction of the colour kept, the rest white (in linear RGB). */
    static Color2 applyModifier0(Color2 color, double value) {
        double[] rgb = toLinear(color);
        for (int i = 0; i < 3; i++) {
            rgb[i] = 1.0 - (1.0 - rgb[i]) * value;
        }
        return fromLinear(color.getAlpha(), rgb);
    }

    /** shade: the fraction of the colour kept, the rest black (in linear RGB). */
    static Color2 applyModifier1(Color2 color, double value) {
        double[] rgb = toLinear(color);
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] * value;
        }
        return fromLinear(color.getAlpha(), rgb);
    }

    /** alpha: sets the opacity. */
    static Color2 applyModifier2(Color2 color, double value) {
        return withAlpha(color, value * 255.0);
    }

    /** alphaMod: scales the opacity. */
    static Color2 applyModifier3(Color2 color, double value) {
        return withAlpha(color, color.getAlpha() * value);
    }

    /** alphaOff: shifts the opacity. */
    static Color2 applyModifier4(Color2 color, double value) {
        return withAlpha(color, color.getAlpha() + value * 255.0);
    }

    /** red: sets the red component. */
    static Color2 applyModifier5(Color2 color, double value) {
        return setComponent(color, 0, value);
    }

    /** redMod: scales the red component. */
    static Color2 applyModifier6(Color2 color, double value) {
        return scaleComponent(color, 0, value);
    }

    /** redOff: shifts the red component. */
    static Color2 applyModifier7(Color2 color, double value) {
        return shiftComponent(color, 0, value);
    }

    /** green: sets the green component. */
    static Color2 applyModifier8(Color2 color, double value) {
        return setComponent(color, 1, value);
    }

    /** greenMod: scales the green component. */
    static Color2 applyModifier9(Color2 color, double value) {
        return scaleComponent(color, 1, value);
    }

    /** greenOff: shifts the green component. */
    static Color2 applyModifier10(Color2 color, double value) {
        return shiftComponent(color, 1, value);
    }

    /** blue: sets the blue component. */
    static Color2 applyModifier11(Color2 color, double value) {
        return setComponent(color, 2, value);
    }

    /** blueMod: scales the blue component. */
    static Color2 applyModifier12(Color2 color, double value) {
        return scaleComponent(color, 2, value);
    }

    /** blueOff: shifts the blue component. */
    static Color2 applyModifier13(Color2 color, double value) {
        return shiftComponent(color, 2, value);
    }

    /** hue: sets the hue, in degrees. */
    static Color2 applyModifier14(Color2 color, double degrees) {
        double[] hsl = toHsl(color);
        hsl[0] = normalizeHue(degrees);
        return fromHsl(color.getAlpha(), hsl);
    }

    /** hueMod: scales the hue. */
    static Color2 applyModifier15(Color2 color, double value) {
        double[] hsl = toHsl(color);
        hsl[0] = normalizeHue(hsl[0] * value);
        return fromHsl(color.getAlpha(), hsl);
    }

    /** hueOff: turns the hue by degrees. */
    static Color2 applyModifier16(Color2 color, double degrees) {
        double[] hsl = toHsl(color);
        hsl[0] = normalizeHue(hsl[0] + degrees);
        return fromHsl(color.getAlpha(), hsl);
    }

    /** sat: sets the saturation. */
    static Color2 applyModifier17(Color2 color, double value) {
        return changeHsl(color, 1, value, 0);
    }

    /** satMod: scales the saturation. */
    static Color2 applyModifier18(Color2 color, double value) {
        return changeHsl(color, 1, value, 1);
    }

    /** satOff: shifts the saturation. */
    static Color2 applyModifier19(Color2 color, double value) {
        return changeHsl(color, 1, value, 2);
    }

    /** lum: sets the luminance. */
    static Color2 applyModifier20(Color2 color, double value) {
        return changeHsl(color, 2, value, 0);
    }

    /** lumMod: scales the luminance. */
    static Color2 applyModifier21(Color2 color, double value) {
        return changeHsl(color, 2, value, 1);
    }

    /** lumOff: shifts the luminance. */
    static Color2 applyModifier22(Color2 color, double value) {
        return changeHsl(color, 2, value, 2);
    }

    /** comp: the complement, the hue turned by 180 degrees. */
    static Color2 applyModifier23(Color2 color) {
        double[] hsl = toHsl(color);
        hsl[0] = normalizeHue(hsl[0] + 180.0);
        return fromHsl(color.getAlpha(), hsl);
    }

    /** inv: the inverse, each component subtracted from full. */
    static Color2 applyModifier24(Color2 color) {
        return Color2.argb(color.getAlpha(), 255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }

    /** gray: the grey of the same brightness (22% red, 72% green, 6% blue). */
    static Color2 applyModifier25(Color2 color) {
        int gray = (color.getRed() * 22 + color.getGreen() * 72 + color.getBlue() * 6) / 100;
        return Color2.argb(color.getAlpha(), gray, gray, gray);
    }

    /** gamma: the components read as linear values and encoded with the sRGB curve. */
    static Color2 applyModifier26(Color2 color) {
        return Color2.argb(color.getAlpha(), app.core.ColorMath.linearToSrgbByte(color.getRed() / 255.0),
                app.core.ColorMath.linearToSrgbByte(color.getGreen() / 255.0),
                app.core.ColorMath.linearToSrgbByte(color.getBlue() / 255.0));
    }

    /** invGamma: the sRGB curve taken off the components. */
    static Color2 applyModifier27(Color2 color) {
        return Color2.argb(color.getAlpha(), toByte(app.core.ColorMath.srgbToLinear(color.getRed())),
                toByte(app.core.ColorMath.srgbToLinear(color.getGreen())),
                toByte(app.core.ColorMath.srgbToLinear(color.getBlue())));
    }

    private static Color2 withAlpha(Color2 color, double alpha) {
        return Color2.argb(toByte(alpha / 255.0), color.getRed(), color.getGreen(), color.getBlue());
    }

    private static Color2 setComponent(Color2 color, int index, double value) {
        double[] rgb = toLinear(color);
        rgb[index] = value;
        return fromLinear(color.getAlpha(), rgb);
    }

    private static Color2 scaleComponent(Color2 color, int index, double value) {
        double[] rgb = toLinear(color);
        rgb[index] = rgb[index] * value;
        return fromLinear(color.getAlpha(), rgb);
    }

    private static Color2 shiftComponent(Color2 color, int index, double value) {
        double[] rgb = toLinear(color);
        rgb[index] = rgb[index] + value;
        return fromLinear(color.getAlpha(), rgb);
    }

    /** Sets (how 0), scales (1) or shifts (2) the HSL component index (1 saturation, 2 luminance). */
    private static Color2 changeHsl(Color2 color, int index, double value, int how) {
        double[] hsl = toHsl(color);
        double v = how == 0 ? value : how == 1 ? hsl[index] * value : hsl[index] + value;
        hsl[index] = clamp(v);
        return fromHsl(color.getAlpha(), hsl);
    }

    private static double[] toLinear(Color2 color) {
        return new double[] {app.core.ColorMath.srgbToLinear(color.getRed()),
                app.core.ColorMath.srgbToLinear(color.getGreen()),
                app.core.ColorMath.srgbToLinear(color.getBlue())};
    }

    private static Color2 fromLinear(int alpha, double[] rgb) {
        return Color2.argb(alpha, app.core.ColorMath.linearToSrgbByte(clamp(rgb[0])),
                app.core.ColorMath.linearToSrgbByte(clamp(rgb[1])),
                app.core.ColorMath.linearToSrgbByte(clamp(rgb[2])));
    }

    /** Hue in degrees (0 to 360), saturation and luminance (0 to 1) of the colour. */
    private static double[] toHsl(Color2 color) {
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double l = (max + min) / 2.0;
        double h = 0.0;
        double s = 0.0;
        double d = max - min;
        if (d > 0.0) {
            s = l <= 0.5 ? d / (max + min) : d / (2.0 - max - min);
            if (max == r) {
                h = (g - b) / d;
            } else if (max == g) {
                h = 2.0 + (b - r) / d;
            } else {
                h = 4.0 + (r - g) / d;
            }
            h = normalizeHue(h * 60.0);
        }
        return new double[] {h, s, l};
    }

    private static Color2 fromHsl(int alpha, double[] hsl) {
        double h = hsl[0] / 360.0;
        double s = clamp(hsl[1]);
        double l = clamp(hsl[2]);
        if (s == 0.0) {
            int v = toByte(l);
            return Color2.argb(alpha, v, v, v);
        }
        double q = l < 0.5 ? l * (1.0 + s) : l + s - l * s;
        double p = 2.0 * l - q;
        return Color2.argb(alpha, toByte(hueToRgb(p, q, h + 1.0 / 3.0)), toByte(hueToRgb(p, q, h)),
                toByte(hueToRgb(p, q, h - 1.0 / 3.0)));
    }

    private static double hueToRgb(double p, double q, double t) {
        if (t < 0.0) {
            t += 1.0;
        }
        if (t > 1.0) {
            t -= 1.0;
        }
        if (t < 1.0 / 6.0) {
            return p + (q - p) * 6.0 * t;
        }
        if (t < 0.5) {
            return q;
        }
        if (t < 2.0 / 3.0) {
            return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
        }
        return p;
    }

    private static double normalizeHue(double degrees) {
        double h = degrees % 360.0;
        return h < 0.0 ? h + 360.0 : h;
    }

    private static double clamp(double v) {
        return v < 0.0 ? 0.0 : v > 1.0 ? 1.0 : v;
    }

    /** A 0..1 value as a 0..255 component, rounded. */
    private static int toByte(double v) {
        return (int) Math.round(clamp(v) * 255.0);
    }
}
