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

    int getFillPattern() {
        return this.fillPattern;
    }

    void setFillPattern(int fillPattern) {
        this.fillPattern = fillPattern;
    }

    Color2 getFillColor() {
        return this.fillColor;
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
