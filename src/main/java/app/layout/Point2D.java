/*
 * Holds a locked and a hidden flag read from a cell style, and can compare them or write them back
 * to another style.
 */
package app.layout;

class Point2D {
    /**
     * Returns null when src is not defined and has no defined base. Otherwise the flags are read
     * from src itself, not its base.
     */
    static Point2D fromSource(CellStyle2 src) {
        if (!src.isDefined()) {
            CellStyle2 parent = src.getBase();
            if (parent == null || !parent.isDefined()) {
                return null;
            }
        }
        Point2D r = new Point2D();
        r.enabled = src.isLocked();
        r.selected = src.isHidden();
        return r;
    }

    void applyTo(CellStyle2 dst) {
        dst.setLocked(enabled);
        dst.setHidden(selected);
    }

    boolean matches(Point2D other) {
        if (enabled != other.enabled) return false;
        return selected == other.selected;
    }

    boolean enabled = true;
    boolean selected = false;
}
