/*
 * Wraps Position's accept so the visitor's beginScope runs before the inherited traversal and
 * endScope after it.
 */
package app.core;

public final class StateScopedVisitor
    extends Position
{
    @Override
    public final void accept(TreeVisitor node)
    {
        node.beginScope();
        super.accept(node);
        node.endScope();
    }
}
