/*
 * Base for values copied through Object.clone, whose equality, after a Preconditions check,
 * compares only typeId, which also serves as the hash.
 */
package app.layout2;

import app.core.Preconditions;

abstract class CloneableValue implements Cloneable {
    abstract int typeId();

    protected Object copyShallow() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            // The checked clone exception is rethrown unchecked, so callers of copy need no try
            // block.
            throw new IllegalStateException(ex);
        }
    }

    CloneableValue copy() {
        return (CloneableValue)copyShallow();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!Preconditions.sameHashAndClass(this, obj)) {
            return false;
        }
        CloneableValue other = (CloneableValue)obj;
        return other.typeId() == typeId();
    }

    @Override
    public int hashCode() {
        return typeId();
    }
}
