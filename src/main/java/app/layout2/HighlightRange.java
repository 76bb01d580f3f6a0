package app.layout2;

/**
 * A horizontal span on the page, in points: where a text run's clip rectangle starts and how
 * wide it is. A width of 0 means the run is not clipped.
 */
final class HighlightRange {

    private final float left;

    private final float width;

    HighlightRange(float left, float width) {
        this.left = left;
        this.width = width;
    }

    float getLeft() {
        return left;
    }

    float getWidth() {
        return width;
    }
}
