package app.layout2;

/**
 * The default fill reference of chart tiles by chart style number (1 to 48).
 * <p>
 * The per-style data of Office's chart style tables is not in this tree, so every style number
 * gets the same plain row: the accent colours in turn with the theme's first fill style, no colour
 * transform (the tiles are then told apart by LayoutBase.selectSpacing's tints and shades) and a
 * value of 0 (no offset).
 */
final class ScaleFactors {
    private ScaleFactors() {
    }

    static ScaledSeries forCount(int style) {
        return new ScaledSeries(PresetTables.sequenceIndexes, (ColorTransform[]) null);
    }
}
