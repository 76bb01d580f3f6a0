/*
 * Holds one of two reference values, a Style link or a string, with kind telling which is set (0
 * none, 1 link, 2 string) and a separate mode that defaults to 1.
 */
package app.layout2;

import app.core.StringUtils3;

final class TypedReference implements Cloneable {
    private Style linkTarget;
    private String stringValue;
    private int kind = 0;
    private int mode = 1;

    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int value) {
        this.mode = value;
    }

    public final void setKind(int value) {
        this.kind = value;
    }

    /**
     * A null or empty string is ignored and leaves kind as it was; a non-empty one sets kind 2
     * without clearing an earlier link target.
     */
    public final void setStringValue(String value) {
        if (!StringUtils3.isNotEmpty(value)) {
            return;
        }
        this.stringValue = value;
        this.kind = 2;
    }

    /**
     * Null is ignored; a target sets kind 1 and leaves any earlier string in place.
     */
    public final void setLinkTarget(Style val) {
        if (val == null) {
            return;
        }
        this.linkTarget = val;
        this.kind = 1;
    }

    public final boolean hasValue() {
        return this.kind != 0;
    }

    public final String getStringValue() {
        return this.stringValue;
    }

    public final Style getLinkTarget() {
        return this.linkTarget;
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * True only for a kind set through setKind to something other than 0, 1 or 2.
     */
    public final boolean isOther() {
        return hasValue() && !isLink() && !isString();
    }

    public final boolean isString() {
        return this.kind == 2;
    }

    public final boolean isLink() {
        return this.kind == 1;
    }

    /**
     * clone copies kind, mode and the string reference, and only the link target is deep-copied,
     * so changing the copy's Style leaves this one's unchanged.
     */
    final TypedReference copy() {
        final TypedReference result = (TypedReference) cloneObject();
        if (this.linkTarget != null) {
            result.linkTarget = this.linkTarget.deepCopy();
        }
        return result;
    }
}
