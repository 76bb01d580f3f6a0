/*
 * Base for nodes that duplicate themselves with Object.clone. copy() also gives the clone its own
 * copyColor() of the owner, and a null owner marks the node as detached.
 */
package app.layout2;

abstract class CopyableNode implements Cloneable {

    private Color3 owner = null;

    private Object cloneObject() {
        try {
            return clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    final boolean isDetached() {
        return owner == null;
    }

    final void setOwner(Color3 value) {
        owner = value;
    }

    CopyableNode copy() {
        CopyableNode row = (CopyableNode) this.cloneObject();

        if (owner != null) {
            row.owner = owner.copyColor();
        }

        return row;
    }

    final Color3 getOwner() {
        return owner;
    }
}
