/*
 * Plain mutable holder with no logic of its own: each getter returns what its matching setter last
 * stored, and a field never set reads as 0 or false, so the caller may fill the fields in any
 * order before the layout reads them.
 */
package app.layout;

/**
 * The list-style settings of a drawing object as the shape layout hands them on
 * (SheetContext.getListInfo -> ShapeLayout.setSelectionRegion): a colour code, a box (x, y, width,
 * height and its left/top/right/bottom insets) and the character effects (bold, italic, underline,
 * strike, double strike, superscript, subscript, hidden, all caps, small caps). The layout copies
 * them field by field, remapping only the colour code.
 */
class ListStyleInfo {

    /**
     * Kept as the raw int code it was given; nothing here converts or checks it.
     */
    private int color;
    /**
     * Box size and position are stored unchecked, so zero or negative values pass through as they
     * are.
     */
    private double height;
    private double width;
    private double x;
    private double y;
    /**
     * The four insets are separate fields from x and y, and each is set on its own.
     */
    private double bottom;
    private double left;
    private double right;
    private double top;
    /**
     * The effect flags are independent of one another: setting superscript does not clear
     * subscript, and setting double strike does not clear strike, so both of a pair can be true at
     * once.
     */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strike;
    private boolean doubleStrike;
    private boolean superscript;
    private boolean subscript;
    private boolean hidden;
    private boolean capital;
    private boolean small;

    int getColor() {
        return this.color;
    }

    void setColor(int value) {
        this.color = value;
    }

    double getHeight() {
        return this.height;
    }

    void setHeight(double value) {
        this.height = value;
    }

    double getWidth() {
        return this.width;
    }

    void setWidth(double value) {
        this.width = value;
    }

    double getX() {
        return this.x;
    }

    void setX(double value) {
        this.x = value;
    }

    double getY() {
        return this.y;
    }

    void setY(double value) {
        this.y = value;
    }

    double getBottom() {
        return this.bottom;
    }

    void setBottom(double value) {
        this.bottom = value;
    }

    double getLeft() {
        return this.left;
    }

    void setLeft(double value) {
        this.left = value;
    }

    double getRight() {
        return this.right;
    }

    void setRight(double value) {
        this.right = value;
    }

    double getTop() {
        return this.top;
    }

    void setTop(double value) {
        this.top = value;
    }

    boolean getBold() {
        return this.bold;
    }

    void setBold(boolean value) {
        this.bold = value;
    }

    boolean getItalic() {
        return this.italic;
    }

    void setItalic(boolean value) {
        this.italic = value;
    }

    boolean getUnderline() {
        return this.underline;
    }

    void setUnderline(boolean value) {
        this.underline = value;
    }

    boolean getStrike() {
        return this.strike;
    }

    void setStrike(boolean value) {
        this.strike = value;
    }

    /**
     * Short accessor name for the doubleStrike field, a flag separate from strike.
     */
    boolean getDouble() {
        return this.doubleStrike;
    }

    void setDouble(boolean value) {
        this.doubleStrike = value;
    }

    /**
     * Short accessor names for the superscript and subscript fields.
     */
    boolean getSuper() {
        return this.superscript;
    }

    void setSuper(boolean value) {
        this.superscript = value;
    }

    boolean getSub() {
        return this.subscript;
    }

    void setSub(boolean value) {
        this.subscript = value;
    }

    boolean getHidden() {
        return this.hidden;
    }

    void setHidden(boolean value) {
        this.hidden = value;
    }

    /**
     * Short accessor names for all caps (capital) and small caps (small); both may be true at
     * once.
     */
    boolean getCapital() {
        return this.capital;
    }

    void setCapital(boolean value) {
        this.capital = value;
    }

    boolean getSmall() {
        return this.small;
    }

    void setSmall(boolean value) {
        this.small = value;
    }
}
