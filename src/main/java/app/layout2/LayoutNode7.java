/*
 * A tree node with a parent link, a next link and an owner, all set from outside through
 * package-private setters; subclasses supply accept to write themselves to a BinaryXmlWriter.
 */
package app.layout2;

abstract class LayoutNode7 implements Cloneable {
    private NodeOwner owner;
    private LayoutNode7 parent;
    private LayoutNode7 next;

    final LayoutNode7 getParent() {
        return parent;
    }

    final LayoutNode7 getNext() {
        return next;
    }

    final NodeOwner getOwner() {
        return owner;
    }

    final int getDepth() {
        // Counts parent links up to the root, so a node with no parent has depth 0 and its child
        // 1.
        int depth = 0;
        LayoutNode7 node = parent;
        for (; node != null; node = node.parent) {
            depth++;
        }
        return depth;
    }

    final void setOwner(NodeOwner nodeOwner) {
        owner = nodeOwner;
    }

    final void setParent(LayoutNode7 node) {
        parent = node;
    }

    final void setNext(LayoutNode7 node) {
        next = node;
    }

    abstract void accept(BinaryXmlWriter visitor);
}
