package app.layout;

/**
 * The fill of a cell style as the binary writers write it (HeaderWriter2: XLSB BrtFill; the
 * differential formats of RecordListBuilder): its gradient (Gradient.parseGradient; null for a
 * pattern fill) or its pattern -- the ST_PatternType name of the style's fill pattern and its
 * foreground and background colours (null: automatic).
 */
class CellDataReader {

    /** The pattern names in the fill pattern numbering (BIFF / XLSB fls: 0 none, 1 solid ...). */
    static final String[] PATTERN_NAMES = {"none", "solid", "mediumGray", "darkGray", "lightGray",
            "darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis",
            "lightHorizontal", "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis",
            "gray125", "gray0625"};

    /** A pattern fill. */
    static final class Fill {
        /** The ST_PatternType name of the pattern. */
        String type;
        /** The pattern (foreground) colour; null for automatic. */
        ColorSpec foreground;
        /** The colour between the pattern's lines; null for automatic. */
        ColorSpec background;
    }

    /** The gradient of the style; null when it has a pattern fill. */
    Gradient gradient;

    final Fill fill = new Fill();

    /** The fill of style. */
    static CellDataReader read(CellStyle2 style) {
        CellDataReader reader = new CellDataReader();
        reader.gradient = Gradient.parseGradient(style);
        int pattern = style.getFillPattern();
        reader.fill.type = pattern >= 0 && pattern < PATTERN_NAMES.length ? PATTERN_NAMES[pattern] : "none";
        reader.fill.foreground = toSpec(style.getFillColor());
        reader.fill.background = toSpec(style.getBackgroundColor());
        return reader;
    }

    /** An RGB colour specification of color; null for automatic (no colour). */
    private static ColorSpec toSpec(app.core.Color2 color) {
        if (color == null) {
            return null;
        }
        ColorSpec spec = new ColorSpec(false);
        spec.setMode(2, color.getArgb() & 0xFFFFFF);
        return spec;
    }
}
