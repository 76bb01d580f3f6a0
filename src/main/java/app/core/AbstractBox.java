/*
 * Snapshots two bounds from a BoundsUtils source when constructed. Each bound is stored
 * normalized, and per-axis flip flags record whether the signs of the two widths or heights
 * differ. isVisible and getLevel instead query the source on every call.
 */
package app.core;

abstract class AbstractBox {

    private boolean flippedX;
    private boolean flippedY;
    private BoundsUtils source;
    private IntRect startRect;
    private IntRect endRect;

    protected AbstractBox(BoundsUtils source) {
        this.source = source;
        // Signs are compared, not values: widths 10 and -10 give 1 vs -1, so flippedX is true, and
        // widths 0 and 5 also count as flipped.
        flippedX = Integer.signum(source.getBoundsA().getWidth()) != Integer.signum(source.getBoundsB().getWidth());
        flippedY = Integer.signum(source.getBoundsA().getHeight()) != Integer.signum(source.getBoundsB().getHeight());
        startRect = MathUtil.normalized(source.getBoundsA());
        endRect = MathUtil.normalized(source.getBoundsB());
    }

    public final boolean isVisible() {
        return source.hasPixels();
    }

    public final IntRect getEndRect() {
        return endRect;
    }

    public final IntRect getStartRect() {
        return startRect;
    }

    public final int getLevel() {
        return source.getFrameCount();
    }

    public abstract byte[] render();

    public final boolean isFlippedY() {
        return flippedY;
    }

    public final boolean isFlippedX() {
        return flippedX;
    }
}
