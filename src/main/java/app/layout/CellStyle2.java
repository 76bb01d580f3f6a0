package app.layout;

import app.core.Color2;

/**
 * The format of a cell (an XF of the workbook): its font, the borders by index, the fill pattern
 * and color, the alignment code, the text rotation in degrees and the indent level.
 */
class CellStyle2 {
    private Workbook2 workbook;
    private StyleFont font = new StyleFont();
    /**
     * The borders by the index setBorder takes (0 to 8); null where no border was set.
     */
    private BorderSpec[] borders = new BorderSpec[9];
    private int fillPattern;
    private Color2 fillColor;
    private int alignment;
    private int rotation;
    private int indent;
    private boolean wrapText;
    private boolean shrinkToFit;
    /** 0 by context, 1 left to right, 2 right to left. */
    private int readingOrder;
    private String numberFormat;
    private int numberFormatIndex;

    CellStyle2(Workbook2 workbook) {
        this.workbook = workbook;
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    StyleFont getFont() {
        return this.font;
    }

    /**
     * Sets the border at index: its line style name ("thin", "medium", "thick", "none" ...), how
     * the color is given (colorType; 2 means an ARGB value), the color and its tint.
     */
    void setBorder(int index, String lineStyle, int colorType, int color, double tint) {
        this.borders[index] = new BorderSpec(lineStyle, colorType, color, tint);
    }

    void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
    }

    void setFillColor(Color2 fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * The alignment code as the style factories give it (for example 257, 259, 1792 or 1802).
     */
    void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** The text rotation in degrees. */
    int getRotation() {
        return this.rotation;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    int getIndent() {
        return this.indent;
    }

    void setIndent(int indent) {
        this.indent = indent;
    }

    boolean isWrapText() {
        return this.wrapText;
    }

    void setWrapText(boolean wrapText) {
        this.wrapText = wrapText;
    }

    boolean isShrinkToFit() {
        return this.shrinkToFit;
    }

    void setShrinkToFit(boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
    }

    /** The reading order: 0 by context, 1 left to right, 2 right to left. */
    void setReadingOrder(int readingOrder) {
        this.readingOrder = readingOrder;
    }

    /** The number format code (for example "0.00%"), or null when the style uses a built-in format index. */
    String getNumberFormat() {
        return this.numberFormat;
    }

    void setNumberFormat(String numberFormat) {
        this.numberFormat = numberFormat;
    }

    /** The index of the number format in the workbook's format table. */
    int getNumberFormatIndex() {
        return this.numberFormatIndex;
    }

    void setNumberFormatIndex(int numberFormatIndex) {
        this.numberFormatIndex = numberFormatIndex;
    }

    /**
     * One border of a style as setBorder gives it.
     */
    static final class BorderSpec {
        final String lineStyle;
        final int colorType;
        final int color;
        final double tint;

        BorderSpec(String lineStyle, int colorType, int color, double tint) {
            this.lineStyle = lineStyle;
            this.colorType = colorType;
            this.color = color;
            this.tint = tint;
        }
    }
}
