package app.layout2;

/**
 * Sets up the paragraph a reader has just opened: the run properties given for its paragraph mark
 * are carried onto the paragraph's own mark properties (keys set there win).
 */
final class StyleInitializer {
    private StyleInitializer() {
    }

    static void apply(ScoreLayoutBase layout, RunSource markProps) {
        StyledBox paragraph = (StyledBox) layout.getCurrentNode();
        markProps.applyFrom(paragraph.getStyleProps());
    }
}
