package app.layout;

import app.core.Color2;

/**
 * One border line of a cell style: its line style code (0 none, 1 thin, 2 medium, 3 dashed, 4
 * dotted, 5 thick, 6 double ... 13, as ColorFormat.borderStyleName names them) and its color
 * (null for the automatic color).
 */
class BorderLine {
    BorderSet owner;
    int lineStyle;
    Color2 color;

    /** An empty line (no line style, automatic color) of owner. */
    BorderLine(BorderSet owner) {
        this.owner = owner;
    }

    /**
     * A copy of owner's line at side: its line style and color. The copy is empty when owner is
     * null or has no line at side.
     */
    BorderLine(BorderSet owner, int side) {
        this.owner = owner;
        BorderLine source = owner == null ? null : owner.peek(side);
        if (source != null) {
            this.lineStyle = source.lineStyle;
            this.color = source.color;
        }
    }

    int getLineStyle() {
        return this.lineStyle;
    }

    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /** The color of the line; null for the automatic color. */
    Color2 getColor() {
        return this.color;
    }

    void setColor(Color2 color) {
        this.color = color;
    }

    /** Takes over the line style and the color of other. */
    void merge(BorderLine other) {
        this.lineStyle = other.lineStyle;
        this.color = other.color;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BorderLine)) return false;
        BorderLine other = (BorderLine) o;
        return this.lineStyle == other.lineStyle && java.util.Objects.equals(this.color, other.color);
    }

    @Override
    public int hashCode() {
        return this.lineStyle;
    }
}
