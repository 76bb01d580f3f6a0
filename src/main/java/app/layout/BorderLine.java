package app.layout;

import app.core.Color2;

/**
 * One border line of a cell style: its line style code (0 none, 1 thin, 2 medium, 3 dashed, 4
 * dotted, 5 thick, 6 double ... 13, as ColorFormat.borderStyleName names them) and its color.
 */
class BorderLine {
    BorderSet owner;
    int lineStyle;
    ColorSpec color = new ColorSpec(true);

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
            this.color.copyFrom(source.color);
        }
    }

    int getLineStyle() {
        return this.lineStyle;
    }

    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /** Sets an RGB color; the alpha of c is dropped. */
    void setColor(Color2 c) {
        this.color.setMode(2, c.getArgb() & 0xFFFFFF);
    }

    /** Takes over the line style and the color of other. */
    void merge(BorderLine other) {
        this.lineStyle = other.lineStyle;
        this.color.copyFrom(other.color);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BorderLine)) return false;
        BorderLine other = (BorderLine) o;
        return this.lineStyle == other.lineStyle && this.color.equalsValue(other.color);
    }

    @Override
    public int hashCode() {
        return this.lineStyle;
    }
}
