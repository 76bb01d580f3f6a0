package app.core;

/**
 * A colour as hue, saturation and lightness, each from 0 to 1 (hue 1 is a full turn), with the
 * alpha of the colour it was made from. Luminance is another name for the lightness.
 */
public final class HslColor {

    private double hue;

    private double saturation;

    private double lightness;

    private int alpha = 255;

    public HslColor(double hue, double saturation, double lightness) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
    }

    /** The hue, saturation and lightness of an RGB colour; its alpha is kept. */
    public HslColor(Color2 color) {
        this.alpha = color.getAlpha();
        double r = color.getRed() / 255.0;
        double g = color.getGreen() / 255.0;
        double b = color.getBlue() / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double delta = max - min;
        lightness = (max + min) / 2.0;
        if (delta == 0.0) {
            hue = 0.0;
            saturation = 0.0;
            return;
        }
        saturation = lightness <= 0.5 ? delta / (max + min) : delta / (2.0 - max - min);
        double h;
        if (max == r) {
            h = (g - b) / delta + (g < b ? 6.0 : 0.0);
        } else if (max == g) {
            h = (b - r) / delta + 2.0;
        } else {
            h = (r - g) / delta + 4.0;
        }
        hue = h / 6.0;
    }

    /** An opaque colour from lightness, saturation and hue, in that order. */
    public static Color2 fromHsl(double lightness, double saturation, double hue) {
        return new HslColor(hue, saturation, lightness).toRgb();
    }

    /** An opaque colour from hue, saturation and lightness, in that order. */
    public static Color2 fromComponents(double hue, double saturation, double lightness) {
        return new HslColor(hue, saturation, lightness).toRgb();
    }

    public double getHue() {
        return hue;
    }

    public void setHue(double hue) {
        this.hue = hue;
    }

    public double getSaturation() {
        return saturation;
    }

    public void setSaturation(double saturation) {
        this.saturation = saturation;
    }

    public double getLightness() {
        return lightness;
    }

    public void setLightness(double lightness) {
        this.lightness = lightness;
    }

    /** Same as {@link #getLightness()}. */
    public double getLuminance() {
        return lightness;
    }

    /** Same as {@link #setLightness(double)}. */
    public void setLuminance(double luminance) {
        this.lightness = luminance;
    }

    /** Same as {@link #getHue()}. */
    public double getFirst() {
        return hue;
    }

    /** Same as {@link #getSaturation()}. */
    public double getSecond() {
        return saturation;
    }

    /** Same as {@link #getLightness()}. */
    public double getThird() {
        return lightness;
    }

    private static double clamp01(double v) {
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }

    private static double channel(double p, double q, double t) {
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

    /**
     * The RGB colour, with the kept alpha. Saturation and lightness are clamped to 0..1 and the
     * hue is taken modulo one turn.
     */
    public Color2 toRgb() {
        double s = clamp01(saturation);
        double l = clamp01(lightness);
        double h = hue - Math.floor(hue);
        double r;
        double g;
        double b;
        if (s == 0.0) {
            r = g = b = l;
        } else {
            double q = l < 0.5 ? l * (1.0 + s) : l + s - l * s;
            double p = 2.0 * l - q;
            r = channel(p, q, h + 1.0 / 3.0);
            g = channel(p, q, h);
            b = channel(p, q, h - 1.0 / 3.0);
        }
        return new Color2(alpha, (int) Math.round(r * 255.0), (int) Math.round(g * 255.0), (int) Math.round(b * 255.0));
    }

    /** Same as {@link #toRgb()}. */
    public Color2 toColor() {
        return toRgb();
    }

    /** Same as {@link #toRgb()}. */
    public Color2 getRgb() {
        return toRgb();
    }

    /** Darkens the colour: the lightness is multiplied by the factor (0 black, 1 unchanged). */
    public void setShadeFactor(double factor) {
        setLightness(this.lightness * factor);
    }
}
