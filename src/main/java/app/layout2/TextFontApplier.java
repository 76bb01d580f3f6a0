package app.layout2;

final class TextFontApplier extends ElementWriter {
    private DocumentBuilder chartData;
    private TableStyler chartFormat;
    private String fontName;

    /**
     * Registers flag 0, the text and the item index under the root key before storing the font
     * name.
     */
    TextFontApplier(ElementWriterHost text, int startAt, DocumentBuilder chartData, TableStyler chartFormat, String text2, int itemIdx, String fontName) {
        super(text, startAt, text2);
        this.chartData = chartData;
        this.chartFormat = chartFormat;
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
                col.getTarget().getFont().setStyleName(this.fontName);
                break;
            case 2:
                this.chartFormat.checkCondition(1, false);
                this.chartFormat.applyTableLayout(col.getTarget().getRunFormat(), this.chartData.getCursorParagraph().getItem(0));
                this.chartFormat.checkCondition(0, false);
                // "Times New Roman" is set only when the computed style has no font-family.
                if (this.chartFormat.getComputedStyle().get("font-family") == null) {
                    col.getTarget().getFont().setStyleName("Times New Roman");
                    break;
                }
                break;
        }
        // Bold is applied for every kind. The regular and bidi flags are set together so they
        // always match.
        Declaration property = this.chartFormat.getBoxStyle().get("-aw-font-weight");
        if (property != null) {
            boolean isBold = property.getValue().matchesSingle(CssValue.BOLD);
            col.getTarget().getRunFormat().setBold(isBold);
            col.getTarget().getRunFormat().setBoldBi(isBold);
        }
    }
}
