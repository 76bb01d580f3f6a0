/*
 * Abstract base for operations bound at construction to a PathFactory2 owner and an offset;
 * subclasses implement accept for a NamedNode and execute.
 */
package app.layout2;

abstract class AbstractOperation {

    private int offset;

    private PathFactory2 owner;

    protected AbstractOperation(PathFactory2 owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    final int getOffset() {
        return offset;
    }

    final PathFactory2 getOwner() {
        return owner;
    }

    abstract boolean accept(NamedNode node);

    abstract void execute();
}
