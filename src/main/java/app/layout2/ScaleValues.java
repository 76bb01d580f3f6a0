package app.layout2;

/**
 * The default formatting of chart series by chart style number (1 to 48): the fill reference, the
 * line reference and the font reference of a series shape or marker.
 * <p>
 * The per-style data of Office's chart style tables is not in this tree, so every style number
 * gets the same plain row: the series cycle through the six accent colours (PresetTables
 * sequenceIndexes) with the theme's first fill and line styles, no colour transform and no width
 * of their own (scale 1, no offset), and text in the first text colour (tx1, index 12).
 */
final class ScaleValues {
    private ScaleValues() {
    }

    /** The fill reference of a series shape; the same for both modes of the chart. */
    static ScaledSeries forCell(int style, boolean primaryMode) {
        return new ScaledSeries(PresetTables.sequenceIndexes, (ColorTransform[]) null);
    }

    /** The fill reference of a series marker. */
    static ScaledSeries forRow(int style) {
        return new ScaledSeries(PresetTables.sequenceIndexes, (ColorTransform[]) null);
    }

    /** The line reference of a series, for the outer and the inner (flagged) ring alike. */
    static ZoomSpec middle(int style, boolean flagged) {
        return new ZoomSpec(0, PresetTables.sequenceIndexes, null);
    }

    /** The font reference of a series' text: the minor font in tx1. */
    static ZoomSpec last(int style) {
        return new ZoomSpec(0, 12, null);
    }
}
