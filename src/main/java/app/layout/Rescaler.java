package app.layout;

/**
 * Sets up a canvas for drawing a sheet-view part's text (LayoutHelper.drawLabels): the text is
 * smoothed when the part's text format asks for it.
 */
final class Rescaler {

    private Rescaler() {
    }

    static void apply(Canvas2 canvas, ViewModel model) {
        canvas.setTextRenderingHint(model.getTextFormat().isAntiAliased() ? 4 : 0, false);
    }
}
