package app.core;

abstract class AbstractBox {

    private boolean flippedX;
    private boolean flippedY;
    private BoundsUtils source;
    private IntRect startRect;
    private IntRect endRect;

    /**
     * Both flags and both rectangles are computed once here from the source's start and end
     * points.
     */
    protected AbstractBox(BoundsUtils source) {
        this.source = source;
        // Flipped when the two signs differ, which includes zero against non-zero: x of 0 and 5
        // counts as flipped.
        flippedX = Integer.signum(source.getStart().getX()) != Integer.signum(source.getEnd().getX());
        flippedY = Integer.signum(source.getStart().getY()) != Integer.signum(source.getEnd().getY());
        startRect = MathUtil.pointToRect(source.getStart());
        endRect = MathUtil.pointToRect(source.getEnd());
    }

    public final boolean isVisible() {
        return source.isVisible();
    }

    public final IntRect getEndRect() {
        return endRect;
    }

    public final IntRect getStartRect() {
        return startRect;
    }

    public final int getLevel() {
        return source.getLevel();
    }

    public abstract byte[] render();

    public final boolean isFlippedY() {
        return flippedY;
    }

    public final boolean isFlippedX() {
        return flippedX;
    }
}
