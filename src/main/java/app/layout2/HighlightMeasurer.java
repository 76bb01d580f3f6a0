package app.layout2;

/**
 * Works out the horizontal clip of a text run for PageRenderer. Nothing in the layout marks a
 * run as partly visible yet, so every run gets an empty range (width 0: not clipped) that starts
 * at the run's x.
 */
final class HighlightMeasurer {

    private HighlightMeasurer() {
    }

    static HighlightRange measure(LayoutEntity target, float x, float width) {
        return new HighlightRange(x, 0.0F);
    }
}
