/*
 * Holds the box settings of one element: font name and style, alignment, a border-style value
 * typed as RevisionAuthor, four paddings, four margins, and a BorderSet of side attributes that
 * accepts fills. Paddings and margins start at Integer.MIN_VALUE and read back unchanged until a
 * setter runs, so an unset side is distinct from an explicit 0. The side lookups turn "top",
 * "left", "bottom" or "right" into an index through the shared SIDES map and return the matching
 * field.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

abstract class BorderSpec4 {
    /**
     * The order of these names fixes the switch cases below: top is 0, left 1, bottom 2, right 3.
     * Reordering them would silently swap which field each case returns.
     */
    private static final StringIndexMap2 SIDES = new StringIndexMap2("top", "left", "bottom", "right");
    private String fontName;
    /**
     * Integer.MIN_VALUE marks a padding or margin as not set, and getters return it as is. A
     * caller adding it to another length would wrap around in int arithmetic.
     */
    private int leftPadding = Integer.MIN_VALUE;
    private int rightPadding = Integer.MIN_VALUE;
    private int topPadding = Integer.MIN_VALUE;
    private int bottomPadding = Integer.MIN_VALUE;
    private int topMargin = Integer.MIN_VALUE;
    private int leftMargin = Integer.MIN_VALUE;
    private int bottomMargin = Integer.MIN_VALUE;
    private int rightMargin = Integer.MIN_VALUE;
    private String fontStyle;
    private String alignment;
    private RevisionAuthor borderStyle;
    /**
     * Created eagerly, so accepts never meets a null set. getAttributeSet hands out this same
     * instance, so changes made through it show here.
     */
    private BorderSet attributeSet = new BorderSet();

    protected BorderSpec4() {
    }

    final String getFontName() {
        return this.fontName;
    }

    final int getBottomMargin() {
        return this.bottomMargin;
    }

    final int getLeftMargin() {
        return this.leftMargin;
    }

    final int getRightMargin() {
        return this.rightMargin;
    }

    final int getTopMargin() {
        return this.topMargin;
    }

    final void setFontName(String fontName) {
        this.fontName = fontName;
    }

    final void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    /**
     * Example: "left" maps to index 1 and returns leftMargin. Any string SIDES does not hold falls
     * to default and throws IllegalStateException quoting the value.
     */
    final int getMarginForSide(String side) {
        switch (SIDES.indexOf(side)) {
            case 0:
                return this.topMargin;
            case 1:
                return this.leftMargin;
            case 2:
                return this.bottomMargin;
            case 3:
                return this.rightMargin;
            default:
                throw new IllegalStateException(StringUtils2.format("Unexpected side value '{0}'", side));
        }
    }

    /**
     * Same mapping as getMarginForSide, but returns the padding of the named side.
     */
    final int getPaddingForSide(String side) {
        switch (SIDES.indexOf(side)) {
            case 0:
                return this.topPadding;
            case 1:
                return this.leftPadding;
            case 2:
                return this.bottomPadding;
            case 3:
                return this.rightPadding;
            default:
                throw new IllegalStateException(StringUtils2.format("Unexpected side value '{0}'", side));
        }
    }

    final void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    final String getFontStyle() {
        return this.fontStyle;
    }

    final String getAlignment() {
        return this.alignment;
    }

    final RevisionAuthor getBorderStyle() {
        return this.borderStyle;
    }


    final BorderSet getAttributeSet() {
        return this.attributeSet;
    }

    final int getBottomPadding() {
        return this.bottomPadding;
    }

    final int getTopPadding() {
        return this.topPadding;
    }

    final void setBorderStyle(RevisionAuthor borderStyle) {
        this.borderStyle = borderStyle;
    }

    boolean accepts(int key, Object value) {
        // True only when setSide reports the value taken and that value, cast to LineFormat, is a
        // visible side. The cast runs only after setSide succeeds, so a rejected value is never
        // cast.
        return this.attributeSet.setSide(key, value) ? BorderSet.isVisibleSide((LineFormat) value) : false;
    }

    final void setRightMargin(int margin) {
        this.rightMargin = margin;
    }

    final void setBottomMargin(int margin) {
        this.bottomMargin = margin;
    }

    final void setLeftMargin(int margin) {
        this.leftMargin = margin;
    }

    final void setTopMargin(int margin) {
        this.topMargin = margin;
    }

    final void setBottomPadding(int padding) {
        this.bottomPadding = padding;
    }

    final void setTopPadding(int padding) {
        this.topPadding = padding;
    }

    final void setRightPadding(int padding) {
        this.rightPadding = padding;
    }

    final void setLeftPadding(int padding) {
        this.leftPadding = padding;
    }
}
