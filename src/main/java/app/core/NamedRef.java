/*
 * Position node carrying an index, a RectOffset context and a name, all fixed at construction.
 */
package app.core;

public class NamedRef extends Position {

    private int index;
    private RectOffset context;
    private String name;

    @Override
    public final void accept(TreeVisitor visitor) {
        // The visitor is told of this node first, then the base class visits, and endVisit closes
        // the bracket after both.
        visitor.visitNamedRef(this);
        super.accept(visitor);
        visitor.endVisit();
    }

    public NamedRef(int index, RectOffset context, String name) {
        this.index = index;
        this.context = context;
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final int getIndex() {
        return index;
    }

    public final RectOffset getContext() {
        return context;
    }
}
