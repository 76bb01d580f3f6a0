/*
 * A BaseFont content item that also carries a timestamp fixed at construction and a visibility
 * flag, and reports itself to a ContentVisitor through visitAnimatedShape.
 */
package app.core;

public final class AnimatedShape extends BaseFont {

    /**
     * visible starts false until setVisible is called, and timestamp is set only by the
     * constructor.
     */
    private long timestamp = 0L; private boolean visible;

    public AnimatedShape(Rectangle bounds, String text, Color2 foreground, Color2 background, long timestamp) {
        super(bounds, text, foreground, background);
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(ContentVisitor visitor) {
        visitor.visitAnimatedShape(this);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean isVisible() {
        return visible;
    }
}
