package app.core;

public final class StateScopedVisitor
    extends Position
{
    @Override
    public final void visit(Dimension node)
    {
        // If super.visit throws, endScope is not called.
        node.beginScope();
        super.visit(node);
        node.endScope();
    }
}
