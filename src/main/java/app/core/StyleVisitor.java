/*
 * Wraps the inherited accept in beginGroup and endGroup, so everything it visits falls inside one
 * group.
 */
package app.core;

public final class StyleVisitor
    extends Position
{
    @Override
    public final void accept(final TreeVisitor visitor)
    {
        visitor.beginGroup();

        super.accept(visitor);

        visitor.endGroup();
    }
}
