/*
 * Layout node whose accept closes the writer's open conditional comment.
 */
package app.layout2;

final class CloseTagVisitor extends LayoutNode7
{
    CloseTagVisitor()
    {
    }

    @Override
    final void accept(BinaryXmlWriter writer)
    {
        writer.closeConditionalComment();
    }
}
