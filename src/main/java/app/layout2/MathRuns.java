package app.layout2;

/**
 * Tests on math objects (node type 35) that the layout walker builds as runs of the paragraph.
 */
final class MathRuns {
    private MathRuns() {
    }

    /**
     * Whether the math object is laid out as a run of its paragraph: an outermost math object,
     * not one nested as a part (fraction, bracket, ...) of another math object.
     */
    static boolean isMathRun(MathElement element) {
        return element.isTopLevel();
    }
}
