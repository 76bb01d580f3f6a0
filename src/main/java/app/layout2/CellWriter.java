package app.layout2;

/**
 * Writes the RTF control words of one table cell's properties (the words before its \cellx):
 * merging, vertical alignment, borders, shading, text flow, fitting and wrapping, margins,
 * preferred width and the hidden end mark. The same properties of a table style are written with
 * the \ts spelling of the words.
 */
final class CellWriter
{
    /** Shading percentages of the pattern codes 2 to 13 (w:shd pct5 ... pct90). */
    private static final int[] PERCENTS = { 5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90 };
    
    /** Shading percentages, in tenths, of the finer pattern codes 35 to 60. */
    private static final int[] FINE_PERCENTS = { 25, 75, 125, 150, 175, 225, 275, 325, 350, 375,
            425, 450, 475, 525, 550, 575, 625, 650, 675, 725, 775, 825, 850, 875, 925, 950 };
    
    /** The border keys in output order: top, left, bottom, right, then the diagonals. */
    private static final int[] BORDER_KEYS = { 3110, 3120, 3130, 3140, 3150, 3160 };
    
    private ConversionContext context;
    
    CellWriter(final ConversionContext context) {
        this.context = context;
    }
    
    /**
     * Writes the properties of one cell of a row.
     */
    final void writeCell(final ShapeProps props) {
        this.writeCellProperties(props, false);
    }
    
    /**
     * Writes the cell properties; tableStyle selects the \ts words of a table style definition.
     */
    final void writeCellProperties(final ShapeProps props, final boolean tableStyle) {
        if (props == null) {
            return;
        }
        final RtfWriter2 writer = this.context.getFontMapper();
        if (!tableStyle) {
            this.writeMerge(writer, props);
        }
        if (props.containsKey(3060)) {
            writer.writeIfNotEmpty(ControlWordTables.getVerticalAlignKeyword((Integer)props.get(3060), tableStyle));
        }
        for (final int key : BORDER_KEYS) {
            final LineFormat border = (LineFormat)props.getLocal(key);
            if (border != null) {
                writer.write(ControlWordTables.getBorderKeyword(key, tableStyle));
                BorderWriter.writeIfPresent(this.context, border);
            }
        }
        final BorderDescriptor shading = props.getGeometry();
        if (shading != null) {
            this.writeShading(writer, shading, tableStyle);
        }
        if (!tableStyle && props.containsKey(3050)) {
            writer.writeIfNotEmpty(ControlWordTables.getTextFlowKeyword((Integer)props.get(3050)));
        }
        if (!tableStyle && props.containsKey(3190)) {
            writer.writeFlag("\\clFitText", props.isLocked());
        }
        if (props.containsKey(3180)) {
            writer.writeFlag(tableStyle ? "\\tsnowrap" : "\\clNoWrap", props.hasBreak());
        }
        this.writePadding(writer, props, tableStyle);
        if (!tableStyle && props.containsKey(3020)) {
            writer.writePreferredWidth("\\clwWidth", "\\clftsWidth", props.getPreferredWidth());
        }
        if (!tableStyle && props.containsKey(3220)) {
            writer.writeFlag("\\clhidemark", props.isHidden());
        }
    }
    
    /**
     * Merge value 1 starts a merged range and 2 continues it (w:hMerge / w:vMerge restart and
     * continue).
     */
    private void writeMerge(final RtfWriter2 writer, final ShapeProps props) {
        if (props.containsKey(3040)) {
            switch (props.getHorizontalMerge()) {
                case 1:
                    writer.write("\\clmgf");
                    break;
                case 2:
                    writer.write("\\clmrg");
                    break;
                default:
            }
        }
        if (props.containsKey(3030)) {
            switch (props.getVerticalMerge()) {
                case 1:
                    writer.write("\\clvmgf");
                    break;
                case 2:
                    writer.write("\\clvmrg");
                    break;
                default:
            }
        }
    }
    
    /**
     * Word reads \clpadl as the top margin and \clpadt as the left one (and so their unit words),
     * so the top margin goes to \clpadl and the left margin to \clpadt, as Word writes them. The
     * unit 3 marks twips.
     */
    private void writePadding(final RtfWriter2 writer, final ShapeProps props, final boolean tableStyle) {
        this.writeMargin(writer, props, 3070, tableStyle ? "\\tscellpaddt" : "\\clpadl", tableStyle ? "\\tscellpaddft3" : "\\clpadfl3");
        this.writeMargin(writer, props, 3090, tableStyle ? "\\tscellpaddl" : "\\clpadt", tableStyle ? "\\tscellpaddfl3" : "\\clpadft3");
        this.writeMargin(writer, props, 3080, tableStyle ? "\\tscellpaddb" : "\\clpadb", tableStyle ? "\\tscellpaddfb3" : "\\clpadfb3");
        this.writeMargin(writer, props, 3100, tableStyle ? "\\tscellpaddr" : "\\clpadr", tableStyle ? "\\tscellpaddfr3" : "\\clpadfr3");
    }
    
    private void writeMargin(final RtfWriter2 writer, final ShapeProps props, final int key, final String word, final String unitWord) {
        final Object value = props.getLocal(key);
        if (value instanceof Integer) {
            writer.writeInt(word, (Integer)value);
            writer.write(unitWord);
        }
    }
    
    /**
     * Colours, then the pattern: a percentage (in hundredths) for clear, solid and the percentage
     * patterns, a pattern word for the stripes and crosses.
     */
    private void writeShading(final RtfWriter2 writer, final BorderDescriptor shading, final boolean tableStyle) {
        if (shading.isEmpty()) {
            return;
        }
        final app.core.Color2 fore = shading.getForeground();
        if (fore != null && !fore.isTransparent()) {
            writer.writeInt(tableStyle ? "\\tscellcfpat" : "\\clcfpat", this.context.getColorIndex(fore));
        }
        final app.core.Color2 back = shading.getBackground();
        if (back != null && !back.isTransparent()) {
            writer.writeInt(tableStyle ? "\\tscellcbpat" : "\\clcbpat", this.context.getColorIndex(back));
        }
        final int pattern = shading.getStyleIndex();
        final String patternWord = ControlWordTables.getShadingKeyword(pattern, tableStyle);
        if (patternWord != null && !patternWord.isEmpty()) {
            writer.write(patternWord);
            return;
        }
        final int percent = shadingPercent(pattern);
        if (percent > 0) {
            writer.writeInt(tableStyle ? "\\tscellpct" : "\\clshdng", percent);
        }
    }
    
    /**
     * The shading percentage of a pattern code in hundredths of a percent: 0 for clear, 10000 for
     * solid.
     */
    private static int shadingPercent(final int pattern) {
        if (pattern == 1) {
            return 10000;
        }
        if (pattern >= 2 && pattern < 2 + PERCENTS.length) {
            return PERCENTS[pattern - 2] * 100;
        }
        if (pattern >= 35 && pattern < 35 + FINE_PERCENTS.length) {
            return FINE_PERCENTS[pattern - 35] * 10;
        }
        return 0;
    }
}
