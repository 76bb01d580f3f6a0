package app.layout;

/**
 * The colour filter of an AutoFilter column (BrtColorFilter, XLSX colorFilter): the differential
 * format whose colour the kept cells have, and whether that is the cell (fill) colour or the font
 * colour. (SheetRecordReader used the name ValueItem for it; ValueItem keeps its marker style
 * meaning.)
 */
class CellColorFilter {
    /** Whether the cell fill colour is matched (true) or the font colour (false). */
    private boolean cellColor = true;

    /** The index of the differential format (dxfId) that holds the colour. */
    private int styleId;

    boolean isCellColor() {
        return this.cellColor;
    }

    void setCellColor(boolean cellColor) {
        this.cellColor = cellColor;
    }

    int getStyleId() {
        return this.styleId;
    }

    void setStyleId(int styleId) {
        this.styleId = styleId;
    }
}
