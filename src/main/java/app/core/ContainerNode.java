/*
 * TextShape subclass exposing an owner slot and a depth; no code in the class assigns them, so
 * they read as null and 0.
 */
package app.core;

public class ContainerNode extends TextShape {

    private LayoutSlot owner;
    private int depth;

    public final LayoutSlot getOwner() {
        return owner;
    }

    public final int getDepth() {
        return depth;
    }

    protected ContainerNode() {
        super(null, null, 0L, null);
    }
}
