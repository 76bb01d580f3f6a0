package app.layout2;

/**
 * The four sides of a CSS box edge (margins for {@link IndentState}, padding for
 * {@link PaddingProperty2}), in points, each with a flag telling whether it was given. The sides
 * are either physical (left, top, right, bottom) or, before {@link #withValue(int, boolean)},
 * logical: left is the inline start, right the inline end, top the block start and bottom the
 * block end. Setting a side marks it given; the four-value constructor marks all four given.
 */
abstract class EdgeInsets {
    private final String prefix;
    private double left;
    private double top;
    private double right;
    private double bottom;
    private boolean leftSpecified;
    private boolean topSpecified;
    private boolean rightSpecified;
    private boolean bottomSpecified;

    /**
     * An empty box whose sides are written as prefix + "left", "top", "right" and "bottom".
     */
    EdgeInsets(String prefix) {
        this.prefix = prefix;
    }

    EdgeInsets(String prefix, double left, double top, double right, double bottom) {
        this(prefix);
        this.setLeft(left);
        this.setTop(top);
        this.setRight(right);
        this.setBottom(bottom);
    }

    EdgeInsets(EdgeInsets source) {
        this.prefix = source.prefix;
        this.left = source.left;
        this.top = source.top;
        this.right = source.right;
        this.bottom = source.bottom;
        this.leftSpecified = source.leftSpecified;
        this.topSpecified = source.topSpecified;
        this.rightSpecified = source.rightSpecified;
        this.bottomSpecified = source.bottomSpecified;
    }

    /**
     * A copy of the same kind of box.
     */
    public abstract Object copy();

    final double getLeft() {
        return this.left;
    }

    final void setLeft(double value) {
        this.left = value;
        this.leftSpecified = true;
    }

    final double getTop() {
        return this.top;
    }

    final void setTop(double value) {
        this.top = value;
        this.topSpecified = true;
    }

    final double getRight() {
        return this.right;
    }

    final void setRight(double value) {
        this.right = value;
        this.rightSpecified = true;
    }

    final double getBottom() {
        return this.bottom;
    }

    final void setBottom(double value) {
        this.bottom = value;
        this.bottomSpecified = true;
    }

    final boolean hasLeft() {
        return this.leftSpecified;
    }

    final boolean hasTop() {
        return this.topSpecified;
    }

    final boolean hasRight() {
        return this.rightSpecified;
    }

    final boolean hasBottom() {
        return this.bottomSpecified;
    }

    final void setLeftSpecified(boolean value) {
        this.leftSpecified = value;
    }

    final void setTopSpecified(boolean value) {
        this.topSpecified = value;
    }

    final void setRightSpecified(boolean value) {
        this.rightSpecified = value;
    }

    final void setBottomSpecified(boolean value) {
        this.bottomSpecified = value;
    }

    /**
     * True when all four sides are given, so they can be written as one shorthand.
     */
    final boolean hasBoxValues() {
        return this.leftSpecified && this.topSpecified && this.rightSpecified && this.bottomSpecified;
    }

    /**
     * The physical box for these logical sides. Writing mode 1 is vertical right to left (the
     * block starts on the right, the inline start is the top); any other mode is horizontal, where
     * the inline start is the left side, or the right side when rtl is set.
     */
    EdgeInsets withValue(int writingMode, boolean rtl) {
        EdgeInsets result = (EdgeInsets) this.copy();
        if (writingMode == 1) {
            result.setSide(2, this.top, this.topSpecified);
            result.setSide(0, this.bottom, this.bottomSpecified);
            result.setSide(rtl ? 3 : 1, this.left, this.leftSpecified);
            result.setSide(rtl ? 1 : 3, this.right, this.rightSpecified);
        } else {
            result.setSide(rtl ? 2 : 0, this.left, this.leftSpecified);
            result.setSide(rtl ? 0 : 2, this.right, this.rightSpecified);
        }
        return result;
    }

    /**
     * The logical box for these physical sides: the inverse of {@link #withValue(int, boolean)}.
     */
    EdgeInsets toLogical(int writingMode, boolean rtl) {
        EdgeInsets result = (EdgeInsets) this.copy();
        if (writingMode == 1) {
            result.setSide(1, this.right, this.rightSpecified);
            result.setSide(3, this.left, this.leftSpecified);
            result.setSide(0, rtl ? this.bottom : this.top, rtl ? this.bottomSpecified : this.topSpecified);
            result.setSide(2, rtl ? this.top : this.bottom, rtl ? this.topSpecified : this.bottomSpecified);
        } else {
            result.setSide(0, rtl ? this.right : this.left, rtl ? this.rightSpecified : this.leftSpecified);
            result.setSide(2, rtl ? this.left : this.right, rtl ? this.leftSpecified : this.rightSpecified);
        }
        return result;
    }

    /**
     * Writes the given sides to the style as point lengths; sides not given are left out.
     */
    final void applyTo(CssStyleSheet2 style) {
        if (this.topSpecified) {
            style.setNumeric(this.prefix + "top", this.top, 4);
        }
        if (this.rightSpecified) {
            style.setNumeric(this.prefix + "right", this.right, 4);
        }
        if (this.bottomSpecified) {
            style.setNumeric(this.prefix + "bottom", this.bottom, 4);
        }
        if (this.leftSpecified) {
            style.setNumeric(this.prefix + "left", this.left, 4);
        }
    }

    /**
     * Sets side 0 (left), 1 (top), 2 (right) or 3 (bottom) with its flag.
     */
    private void setSide(int side, double value, boolean specified) {
        switch (side) {
            case 0:
                this.left = value;
                this.leftSpecified = specified;
                break;
            case 1:
                this.top = value;
                this.topSpecified = specified;
                break;
            case 2:
                this.right = value;
                this.rightSpecified = specified;
                break;
            default:
                this.bottom = value;
                this.bottomSpecified = specified;
                break;
        }
    }
}
