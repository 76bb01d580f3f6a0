package app.layout2;

/**
 * Static helpers that place the spans of a line.
 */
final class LayoutPositioner {
    private LayoutPositioner() {
    }

    /**
     * Where the span ends on its line: its position plus its width, which is where the next span
     * of a left-to-right line starts.
     */
    static int getItemSize(Span span) {
        return span.getPosition() + span.getWidth();
    }
}
