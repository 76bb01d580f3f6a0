package app.core;

/**
 * A colour key: the colours whose red, green and blue each lie between those of low and high
 * (both ends included). Built from two colours, or from one colour and a tolerance that widens
 * each channel by that much on both sides.
 */
public final class ColorRange {
    private final Color2 low;
    private final Color2 high;

    public ColorRange(Color2 low, Color2 high) {
        this.low = low;
        this.high = high;
    }

    public ColorRange(Color2 color, int tolerance) {
        this(new Color2(clamp(color.getRed() - tolerance), clamp(color.getGreen() - tolerance), clamp(color.getBlue() - tolerance)),
            new Color2(clamp(color.getRed() + tolerance), clamp(color.getGreen() + tolerance), clamp(color.getBlue() + tolerance)));
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }

    public final Color2 getLow() {
        return this.low;
    }

    public final Color2 getHigh() {
        return this.high;
    }

    /** Whether the red, green and blue values lie in the range; a missing end bounds nothing. */
    public final boolean containsRgb(int r, int g, int b) {
        if (this.low != null && (r < this.low.getRed() || g < this.low.getGreen() || b < this.low.getBlue())) {
            return false;
        }
        return this.high == null || (r <= this.high.getRed() && g <= this.high.getGreen() && b <= this.high.getBlue());
    }

    public final boolean contains(Color2 color) {
        return containsRgb(color.getRed(), color.getGreen(), color.getBlue());
    }
}
