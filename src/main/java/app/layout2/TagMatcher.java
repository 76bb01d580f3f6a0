/*
 * Node visitor that finds the TextSpan2 whose index equals a given id.
 */
package app.layout2;

final class TagMatcher extends NodeVisitor9
{
private boolean closing;
private int id;
private TextSpan2 match;

private TagMatcher(int mark, boolean closing)
{
    this.id = mark;
    this.closing = closing;
}

/**
 * Always visits in closing mode, so only visitTextSpan can record a match. Returns null when no
 * span's index equals id.
 */
static TextSpan2 attachAndGet(Node2 node, int id)
{
    TagMatcher visitor = new TagMatcher(id, true);
    node.accept(visitor);

    return visitor.match;
}

@Override
public final int visitDocumentStyle(DocumentStyle syntax)
{
    if (!this.closing && this.id == syntax.getValue())
    {
        return 2;
    }

    return 0;
}

@Override
public final int visitTextSpan(TextSpan2 syntax)
{
    // Records the matching span and returns 2; every other node returns 0.
    if (this.closing && this.id == syntax.getIndex())
    {
        this.match = syntax;
        return 2;
    }

    return 0;
}

}
