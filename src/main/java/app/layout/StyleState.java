/*
 * Holds one style's settings for an owner: level, point list, scale bounds, shadow and glow
 * colors, flags, and fill and border positions. copyFrom always takes the key, but copies the
 * other values only when that key is null, creating new list, ColorSpec and Position objects
 * instead of sharing the source's. sameAs compares every field except owner, payload and key. Fill
 * and border start out null and are created on demand by the ensure methods.
 */
package app.layout;

import java.util.ArrayList;

class StyleState {
    Context2 owner;
    private Object payload;
    String key;
    int level;
    private ArrayList points;
    int minScale;
    int maxScale;
    ColorSpec shadow;
    ColorSpec glow;
    private int flags;
    private Position border;
    private Position fill;

    StyleState(Context2 owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
        // New states start with flags 14; copyFrom overwrites this only when the source key is
        // null.
        this.flags = 14;
    }

    void copyFrom(StyleState styleState) {
        this.key = styleState.key;
        // When the key is non-null, all other fields keep their current values. A null in the
        // source also never clears this object's points, shadow, glow, fill or border.
        if (this.key == null) {
            this.level = styleState.level;
            if (styleState.points != null) {
                // A new list is made so that the two states never share one list object.
                this.points = new ArrayList();
                ListUtil.addAll(this.points, styleState.points);
            }
            this.minScale = styleState.minScale;
            this.maxScale = styleState.maxScale;
            if (styleState.shadow != null) {
                this.shadow = new ColorSpec(true);
                this.shadow.copyFrom(styleState.shadow);
            }
            if (styleState.glow != null) {
                this.glow = new ColorSpec(true);
                this.glow.copyFrom(styleState.glow);
            }
            this.flags = styleState.flags;
            if (styleState.fill != null) {
                this.fill = new Position();
                this.fill.copyFrom(styleState.fill);
            }
            if (styleState.border != null) {
                this.border = new Position();
                this.border.copyFrom(styleState.border);
            }
        }
    }

    boolean sameAs(StyleState other) {
        if (this.level != other.level) {
            return false;
        }
        // Point lists are compared by size only
        if ((this.points != null || other.points != null) && (this.points == null || other.points == null || this.points.size() != other.points.size())) {
            return false;
        }
        if (this.minScale != other.minScale) {
            return false;
        }
        if (this.maxScale != other.maxScale) {
            return false;
        }
        if ((this.shadow != null || other.shadow != null) && (this.shadow == null || other.shadow == null || !this.shadow.equalsValue(other.shadow))) {
            return false;
        }
        if ((this.glow != null || other.glow != null) && (this.glow == null || other.glow == null || !this.glow.equalsValue(other.glow))) {
            return false;
        }
        if (this.flags != other.flags) {
            return false;
        }
        if ((this.fill != null || other.fill != null) && (this.fill == null || other.fill == null || !this.fill.equalsPos(other.fill))) {
            return false;
        }
        if ((this.border != null || other.border != null) && (this.border == null || other.border == null || !this.border.equalsPos(other.border))) {
            return false;
        }
        return true;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    Position getBorder() {
        return this.border;
    }

    /**
     * Creates an empty Position on first use so callers can change it in place; until then
     * getBorder returns null.
     */
    public Position ensureBorder() {
        if (this.border == null) {
            this.border = new Position();
        }
        return this.border;
    }

    Position getFill() {
        return this.fill;
    }

    /**
     * Works like ensureBorder; getFill returns null until this has been called.
     */
    Position ensureFill() {
        if (this.fill == null) {
            this.fill = new Position();
        }
        return this.fill;
    }
}
