package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.ObjectUtils;

/**
 * The fields are insets given as fractions of a box. transform measures x and y from the left and
 * top, and width and height from the right and bottom.
 */
class Rectangle {
    private double x;
    private double y;
    private double width;
    private double height;

    Rectangle() {
    }

    Rectangle(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    final boolean isFinite() {
        return Double.isFinite(height)
                && Double.isFinite(y)
                && Double.isFinite(x)
                && Double.isFinite(width);
    }

    public final boolean almostEquals(Rectangle rhs) {
        if (ObjectUtils.isSameObject(this, rhs)) {
            return true;
        }
        return MathUtil.isClose(x, rhs.x)
                && MathUtil.isClose(y, rhs.y)
                && MathUtil.isClose(width, rhs.width)
                && MathUtil.isClose(height, rhs.height);
    }

    final void setWidth(double width) {
        this.width = width;
    }

    final void setX(double x) {
        this.x = x;
    }

    final void setY(double y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        // Only the exact class compares; a subclass instance never equals a Rectangle.
        if (obj.getClass() != Rectangle.class) {
            return false;
        }
        return almostEquals((Rectangle)obj);
    }

    final void setHeight(double height) {
        this.height = height;
    }

    final double getX() {
        return x;
    }

    final double getY() {
        return y;
    }

    @Override
    public int hashCode() {
        // Every field is folded in with the 397 multiplier, so field order changes the result.
        int num = NumberFormatter.hashDouble(height);
        num = num * 397 ^ NumberFormatter.hashDouble(x);
        num = num * 397 ^ NumberFormatter.hashDouble(width);
        return num * 397 ^ NumberFormatter.hashDouble(y);
    }

    final double getHeight() {
        return height;
    }

    public final Rectangle copy() {
        Rectangle sF = new Rectangle();
        sF.y = y;
        sF.height = height;
        sF.x = x;
        sF.width = width;
        return sF;
    }

    final app.core.Rectangle transform(app.core.Rectangle box) {
        float w = box.getWidth();
        float h = box.getHeight();
        // For a box at x 0 that is 100 wide, x 0.1 and width 0.2 give left 10 and right 80.
        float l = (float)(box.getX() + x * w);
        float r = (float)(box.getRight() - w * width);
        float t = (float)(box.getY() + y * h);
        float b = (float)(box.getBottom() - h * height);
        return app.core.Rectangle.of(l, t, r, b);
    }

    /**
     * The size packed as two floats (app.core.PackedPoint): width in the low 32 bits, height in the
     * high; ShapeWriter2 takes a shape's transformed size so.
     */
    final long packed() {
        return app.core.PackedPoint.pack((float) getWidth(), (float) getHeight());
    }

    final double getWidth() {
        return width;
    }

    /** The left inset, as a fraction of the box width (the x field, a:fillToRect l). */
    final double getLeft() {
        return x;
    }

    /** The top inset, as a fraction of the box height (the y field, a:fillToRect t). */
    final double getTop() {
        return y;
    }

    /** The right inset, as a fraction of the box width (the width field, a:fillToRect r). */
    final double getRight() {
        return width;
    }

    /** The bottom inset, as a fraction of the box height (the height field, a:fillToRect b). */
    final double getBottom() {
        return height;
    }
}
