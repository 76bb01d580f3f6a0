/*
 * Writes list-number font settings into the character properties of the cell found by the root
 * key. Kinds 0 and 1 apply the font name given to the constructor. Kind 2 applies table layout
 * from the cursor paragraph's style and falls back to Times New Roman when no font-family was
 * computed. Any other kind skips the font step, and every kind then reads the -aw-font-weight
 * declaration, which sets both bold flags.
 */
package app.layout2;

final class TextFontApplier extends ElementWriter {
    private DocumentBuilder chartData;
    private TableStyler chartFormat;
    private String fontName;

    TextFontApplier(GridPosition text, int startAt, DocumentBuilder chartData, TableStyler chartFormat, String text2, int itemIdx, String fontName) {
        super(text, startAt, text2);
        this.chartData = chartData;
        this.chartFormat = chartFormat;
        // The constructor registers flag 0, the text and the indexed item under the root's key
        // before storing the font name.
        addFlag(0);
        addText(text2);
        addIndexed(getRoot().getKey(), itemIdx);
        this.fontName = fontName;
    }

    @Override
    final void writeBody(ColumnSet2 consumer) {
        RepeatedCellState col = consumer.getSide(getRoot().getKey());
        switch (getKind()) {
            case 0:
            case 1:
                setSymbolFont(col.getCell().getBorders(), this.fontName);
                break;
            case 2:
                // Conditions 1 and 0 are checked on either side of applyTableLayout, and the
                // font-family test reads the computed style that results.
                this.chartFormat.checkCondition(1, false);
                this.chartFormat.applyTableLayout(col.getCell().getBorders(), this.chartData.getCursorParagraph().getOrCreateStyle(0));
                this.chartFormat.checkCondition(0, false);
                if (this.chartFormat.getComputedStyle().getProperty("font-family") == null) {
                    setSymbolFont(col.getCell().getBorders(), "Times New Roman");
                    break;
                }
                break;
        }
        // When the declaration is present, only a single BOLD value sets the flags to true, and
        // any other value sets both to false; without the declaration the flags stay as they were.
        Declaration property = this.chartFormat.getBoxStyle().getProperty("-aw-font-weight");
        if (property != null) {
            boolean isBold = property.getValue().matchesSingle(CssValue.BOLD);
            col.getCell().getBorders().setBoldFlag(isBold);
            col.getCell().getBorders().setComplexBold(isBold);
        }
    }

    /**
     * Sets the font the list number is drawn in (its ASCII and high-ANSI fonts, as
     * RunSource.setStyleName does); an empty name changes nothing.
     */
    private static void setSymbolFont(CharacterProperties props, String name) {
        if (name != null && !name.isEmpty()) {
            props.setAsciiFontName(name);
            props.setHighAnsiFontName(name);
        }
    }

}
