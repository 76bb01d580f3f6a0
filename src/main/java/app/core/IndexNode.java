/*
 * Tree position that carries an integer index.
 */
package app.core;

public final class IndexNode extends Position {

    private int index;

    public IndexNode(int index) {
        this.index = index;
    }

    @Override
    public final void accept(TreeVisitor visitor) {
        // The visitor sees this node before the inherited traversal and gets endVisit after it.
        visitor.visitIndexNode(this);
        super.accept(visitor);
        visitor.endVisit();
    }

    public final int getIndex() {
        return index;
    }
}
