package app.core;

public final class StyleVisitor
    extends Position
{
    @Override
    public final void visit(final TreeVisitor visitor)
    {
        // Wraps the base visit in a group. If super.visit throws, endGroup is skipped.
        visitor.beginGroup();

        super.visit(visitor);

        visitor.endGroup();
    }
}
