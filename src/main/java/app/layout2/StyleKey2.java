/*
 * Wraps cell properties so they can serve as a hash key. Equality compares styles with
 * equalsExcept and a null exclusion, and the hash is the style's own hash, or zero for a null
 * style.
 */
package app.layout2;

import app.core.ObjectUtils;

class StyleKey2 {
    private CellProperties style;

    private boolean isSameStyle(StyleKey2 other) {
        if (ObjectUtils.isSameObject(null, other)) {
            return false;
        } else {
            // Two null styles are equal, and a null style never equals a non-null one.
            return ObjectUtils.isSameObject(this, other) ? true : (this.style == null ? other.style == null : this.style.equalsExcept(other.style, null));
        }
    }

    final CellProperties getStyle() {
        return this.style;
    }

    StyleKey2(CellProperties style) {
        this.style = style;
    }

    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) {
            return false;
        } else {
            // Only exact StyleKey2 instances can compare equal, so a subclass instance never
            // equals a base one.
            return ObjectUtils.isSameObject(this, obj) ? true : (obj.getClass() != StyleKey2.class ? false : this.isSameStyle((StyleKey2)obj));
        }
    }

    @Override
    public int hashCode() {
        return this.style != null ? this.style.hashCode() : 0;
    }
}
