/*
 * Inclusive per-channel RGB range test: a color matches when red, green and blue each lie between
 * the low and high bounds.
 */
package app.core;

public final class Predicate {
    private Color2 low;
    private Color2 high;

    /**
     * Bounds are center minus and plus tolerance, clamped to 0..255. Center (250, 10, 100) with
     * tolerance 20 gives low (230, 0, 80) and high (255, 30, 120). A null or transparent color
     * throws NullPointerException.
     */
    public Predicate(Color2 center, int tolerance) {
        if (center == null || center.isTransparent()) {
            throw new NullPointerException("center");
        }
        low = new Color2(Math.max(center.getRed() - tolerance, 0),
            Math.max(center.getGreen() - tolerance, 0),
            Math.max(center.getBlue() - tolerance, 0));
        high = new Color2(Math.min(center.getRed() + tolerance, 255),
            Math.min(center.getGreen() + tolerance, 255),
            Math.min(center.getBlue() + tolerance, 255));
    }

    public Predicate(Color2 low, Color2 high) {
        if (low == null || low.isTransparent()) {
            throw new NullPointerException("lowColor");
        }
        if (high == null || high.isTransparent()) {
            throw new NullPointerException("highColor");
        }
        this.low = low;
        this.high = high;
    }

    public final Color2 getHigh() {
        return high;
    }

    public final Color2 getLow() {
        return low;
    }

    public final boolean containsRgb(int red, int green, int blue) {
        return red >= low.getRed() && red <= high.getRed()
            && green >= low.getGreen() && green <= high.getGreen()
            && blue >= low.getBlue() && blue <= high.getBlue();
    }

    /**
     * Only red, green and blue are compared; alpha is not.
     */
    public final boolean contains(Color2 color) {
        return containsRgb(color.getRed(), color.getGreen(),
            color.getBlue());
    }

    @Override
    public final boolean equals(Object o) {
        if (ObjectUtils.isSameObject(null, o)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, o)) {
            return true;
        }
        // Only exact Predicate instances can be equal, and both equality and the hash depend only
        // on the two bounds.
        if (o.getClass() != Predicate.class) {
            return false;
        }
        Predicate other = (Predicate)o;
        return Color2.equalColors(low, other.low)
            && Color2.equalColors(high, other.high);
    }

    @Override
    public final int hashCode() {
        return low.hashCode() * 397 ^ high.hashCode();
    }
}
