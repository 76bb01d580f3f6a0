package app.layout2;

/**
 * The pass control of a text frame's layout loop (LayoutPass2.layout): after each pass it tells
 * whether the frame's layout has settled, and at the end where its content may be broken.
 */
final class Section3 {

    /** No break limit (LayoutPass2's and BlockBox's "unlimited" value). */
    static final int NO_LIMIT = 1073741823;

    /** Passes after which the layout counts as settled even if the width still moves. */
    private static final int MAX_PASSES = 8;

    private final Paragraph root;
    private int passes;
    private int lastWidth;

    Section3(Paragraph root) {
        this.root = root;
        this.lastWidth = root.getWidth();
    }

    /**
     * Asked after each pass: 0 when the layout has settled, 1 when the frame's width changed in
     * this pass (its lines must be laid out again at the new width). A frame whose width keeps
     * changing is taken as settled after MAX_PASSES passes.
     */
    final int nextPass() {
        this.passes++;
        final int width = this.root.getWidth();
        final boolean widthChanged = width != this.lastWidth;
        this.lastWidth = width;
        if (widthChanged && this.passes < MAX_PASSES) {
            return 1;
        }
        return 0;
    }

    /**
     * The lowest y (layout units) at which the frame's content may be broken for a page: its
     * bottom edge, below which it holds nothing; NO_LIMIT while the frame has no bounds.
     */
    final int computeLimit() {
        if (!this.root.hasBounds()) {
            return NO_LIMIT;
        }
        return this.root.getY() + this.root.getHeight();
    }
}
