package app.layout2;

/**
 * Root of a whole markup document, as MarkupTreeBuilder.beginDocument makes it. It writes no tag
 * of its own: visiting it visits its children, the html element first.
 */
final class DocumentRoot extends GridBuilder
{
    DocumentRoot()
    {
        super("#document");
    }

    @Override
    final void accept(BinaryXmlWriter writer)
    {
        for (LayoutNode7 child : getChildren())
        {
            child.accept(writer);
        }
    }
}
