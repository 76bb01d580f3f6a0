/*
 * Value object of six integers read from a format query: width and height as whole numbers of at
 * least 1, and the left, top, right and bottom values converted to pixels. Fields are set only in
 * the constructor, so equals and hashCode, which cover all six, stay stable.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.ObjectUtils;

final class ViewMetrics {
    private int width;
    private int height;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public ViewMetrics(Query formatCache) {
        this.width = readMinimum(formatCache.get(22));
        this.height = readMinimum(formatCache.get(27));
        this.left = readPixels(formatCache.get(20));
        this.top = readPixels(formatCache.get(25));
        this.right = readPixels(formatCache.get(33));
        this.bottom = readPixels(formatCache.get(6));
    }

    /**
     * Clamped by LayoutMath2 and then converted to pixels; unlike the sizes, no minimum of 1
     * applies.
     */
    private static int readPixels(ShadingLimit shadingLimit) {
        return CoordinateCodec.toPixels(LayoutMath2.clampPositive(shadingLimit));
    }

    /**
     * Truncates to int and floors at 1: 3.7 gives 3, while 0.5 truncates to 0 and becomes 1.
     */
    private static int readMinimum(ShadingLimit shadingLimit) {
        int value = (int) LayoutMath2.clampPositive(shadingLimit);
        return value > 1 ? value : 1;
    }

    private boolean sameAs(ViewMetrics viewMetrics) {
        return this.width == viewMetrics.width && this.height == viewMetrics.height && this.left == viewMetrics.left && this.top == viewMetrics.top && this.right == viewMetrics.right && this.bottom == viewMetrics.bottom;
    }

    public final int getBottom() {
        return this.bottom;
    }

    public final int getRight() {
        return this.right;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // The null check comes first, so the getClass call below cannot fail.
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        }
        if (ObjectUtils.isSameObject(this, obj)) {
            return true;
        }
        // Exact class match; the class is final, so this admits only ViewMetrics.
        if (obj.getClass() != ViewMetrics.class) {
            return false;
        }
        return sameAs((ViewMetrics) obj);
    }

    public final int getTop() {
        return this.top;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getHeight() {
        return this.height;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the six fields with multiplier 397 in field order; overflow wraps as int
        // arithmetic does, and equal metrics give equal hashes.
        return (((((((((this.width * 397) ^ this.height) * 397) ^ this.left) * 397) ^ this.top) * 397) ^ this.right) * 397) ^ this.bottom;
    }

    public final int getWidth() {
        return this.width;
    }
}
