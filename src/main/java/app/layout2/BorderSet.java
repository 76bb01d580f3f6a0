/*
 * Holds one line format for each of the four border sides, set by numeric property key or read by
 * side name, and sums them up for callers. isAbsent and isVisibleSide judge a single side, and
 * getMaxWidth uses both so that only drawn sides count toward the widest line. allSidesEqual
 * compares raw distances. copy keeps inherited sides shared.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils2;

final class BorderSet {
    /**
     * Index order top 0, left 1, bottom 2, right 3 is the order getSide's switch cases rely on.
     */
    private static final StringIndexMap2 SIDE_NAMES = new StringIndexMap2("top", "left", "bottom", "right");
    private LineFormat top;
    private LineFormat left;
    private LineFormat bottom;
    private LineFormat right;

    BorderSet() {
    }

    /**
     * A side counts as absent when it is null, matches the default instance apart from its parent,
     * or has a parent at all, so an inherited side is treated as not set here.
     */
    static boolean isAbsent(LineFormat border) {
        return border == null || border.equalsIgnoreParent(LineFormat.defaultInstance) || border.hasParent();
    }

    /**
     * A side is visible only when it is present by isAbsent's rule and also styled.
     */
    static boolean isVisibleSide(LineFormat border) {
        return !isAbsent(border) && border.isStyled();
    }

    /**
     * A null side counts as distance 0, so a null side and a side with raw distance 0 compare as
     * equal.
     */
    private static boolean haveSameWidth(LineFormat first, LineFormat second) {
        return (first == null ? 0 : first.getDistanceRaw()) == (second == null ? 0 : second.getDistanceRaw());
    }

    final LineFormat getSide(String side) {
        switch (SIDE_NAMES.indexOf(side)) {
            case 0:
                return this.top;
            case 1:
                return this.left;
            case 2:
                return this.bottom;
            case 3:
                return this.right;
            default:
                // Any name outside the four in SIDE_NAMES reaches this branch and throws.
                throw new IllegalStateException(StringUtils2.format("Unexpected side value '{0}'", side));
        }
    }

    /**
     * Checks top, left, bottom and right in that order and returns the first non-null one, even if
     * isAbsent would call it absent; null only when all four are null.
     */
    final LineFormat getFirstSide() {
        if (this.top != null) {
            return this.top;
        }
        if (this.left != null) {
            return this.left;
        }
        if (this.bottom != null) {
            return this.bottom;
        }
        if (this.right != null) {
            return this.right;
        }
        return null;
    }

    /**
     * Compares neighbours top-left, left-bottom and bottom-right; since equality carries over,
     * true means all four raw distances match.
     */
    final boolean allSidesEqual() {
        return haveSameWidth(this.top, this.left) && haveSameWidth(this.left, this.bottom) && haveSameWidth(this.bottom, this.right);
    }

    final float getMaxWidth() {
        // Starts at the most negative finite float, so that value comes back unchanged when no
        // side is both visible by isVisibleSide and isVisible.
        float result = -3.4028235E38f;
        if (isVisibleSide(this.top) && this.top.isVisible()) {
            // Taking the max against the start value just yields the top width.
            result = Math.max(-3.4028235E38f, this.top.getEffectiveWidth());
        }
        if (isVisibleSide(this.left) && this.left.isVisible()) {
            result = Math.max(result, this.left.getEffectiveWidth());
        }
        if (isVisibleSide(this.bottom) && this.bottom.isVisible()) {
            result = Math.max(result, this.bottom.getEffectiveWidth());
        }
        if (isVisibleSide(this.right) && this.right.isVisible()) {
            result = Math.max(result, this.right.getEffectiveWidth());
        }
        return result;
    }

    /**
     * A copy whose sides are copies of these (an inherited side is shared, since only owned lines
     * can be copied); changing a side of the copy leaves this set as it is.
     */
    final BorderSet copy() {
        BorderSet copy = new BorderSet();
        copy.top = copySide(this.top);
        copy.left = copySide(this.left);
        copy.bottom = copySide(this.bottom);
        copy.right = copySide(this.right);
        return copy;
    }

    private static LineFormat copySide(LineFormat side) {
        // A side with a parent is returned as the same object rather than copied.
        return side == null || side.hasParent() ? side : side.copyInstance();
    }

    /**
     * Four property keys map to each side; any other key returns false so the caller can handle it
     * elsewhere. The value is cast to LineFormat, so null clears the side and another type throws
     * ClassCastException.
     */
    final boolean setSide(int key, Object value) {
        switch (key) {
            case 1350:
            case 2130:
            case 3110:
            case 4106:
                this.top = (LineFormat) value;
                return true;
            case 1360:
            case 2140:
            case 3120:
            case 4107:
                this.left = (LineFormat) value;
                return true;
            case 1370:
            case 2150:
            case 3130:
            case 4108:
                this.bottom = (LineFormat) value;
                return true;
            case 1380:
            case 2160:
            case 3140:
            case 4109:
                this.right = (LineFormat) value;
                return true;
            default:
                return false;
        }
    }
}
