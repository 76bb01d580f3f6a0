/*
 * Wraps one optional Color3, with a duplicate that deep-copies it.
 */
package app.layout2;

final class ValueHolder
implements Cloneable {
    private Color3 holder;

    private Object cloneObject() {
        try {
            return this.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null is ignored, so once set the color cannot be cleared and isEmpty stays false.
     */
    public final void setHolder(Color3 value) {
        if (value == null) {
            return;
        }
        this.holder = value;
    }

    public final Color3 getHolder() {
        Color3 res;
        res = this.holder;
        return res;
    }

    public final boolean isEmpty() {
        boolean res;
        res = this.holder == null;
        return res;
    }

    /**
     * Shallow clone first, then the color is replaced by copyColor so the duplicate does not share
     * it.
     */
    final ValueHolder duplicate() {
        ValueHolder res = (ValueHolder)this.cloneObject();
        Color3 color = this.holder;
        if (color != null) {
            res.holder = color.copyColor();
        }
        return res;
    }
}
