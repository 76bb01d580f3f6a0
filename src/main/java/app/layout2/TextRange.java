/*
 * Holds a start and end position plus an optional CellBorders2 attachment. It provides value
 * equality, a matching hash and a copy that does not share the attachment. getFontOptions returns
 * the same endPos as getEndPos.
 */
package app.layout2;

import app.core.ObjectUtils;
import app.core.Preconditions;

final class TextRange implements Cloneable {
    private CellBorders2 attachment;

    private int startPos;

    private int endPos;

    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final int getStartPos() {
        return this.startPos;
    }

    final void setStartPos(int i) {
        this.startPos = i;
    }

    /** Same as {@link #getEndPos()}: the light rig preset (a:lightRig rig). */
    final int getFontOptions() {
        return this.endPos;
    }

    final void setEndPos(int i) {
        this.endPos = i;
    }

    final void setAttachment(CellBorders2 i) {
        this.attachment = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Anything that fails the shared hash-and-class check is unequal before any fields are
        // compared.
        if (!Preconditions.sameHashAndClass(this, other)) {
            return false;
        }
        TextRange range = (TextRange)other;
        // Equal only when both positions match and the attachments are equal or both null; the
        // single | evaluates both comparisons.
        return (!( range.endPos != this.endPos |  range.startPos != this.startPos)) &&
                ObjectUtils.equalsNullSafe( range.attachment, this.attachment);
    }

    final int getEndPos() {
        return this.endPos;
    }

    final TextRange copy() {
        // The clone starts as a field copy, so the attachment is replaced by its own copy to keep
        // the two ranges from sharing it; a null attachment stays null.
        TextRange clone = (TextRange) cloneObject();

        CellBorders2 att = this.attachment;
        if (att != null) {
            clone.attachment = att.copy();
        }

        clone.startPos = this.startPos;
        clone.endPos = this.endPos;
        return clone;
    }

    @Override
    public final int hashCode() {
        // XOR of the attachment hash with both positions. Example: start 2 and end 5 give 7, the
        // same as start 5 and end 2, which equals still tells apart.
        int hash = 0;

        CellBorders2 att = this.attachment;
        if (att != null) {
            hash ^= att.hashCode();
        }

        return hash ^ this.startPos ^ this.endPos;
    }

    final CellBorders2 getAttachment() {
        return this.attachment;
    }
}
