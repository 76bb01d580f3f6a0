package app.core;

/**
 * Tree node holding a text string; visitors receive it through
 * {@link TreeVisitor#visitText(TextElement)} before its children and
 * {@link TreeVisitor#endVisit()} after them.
 */
public final class TextElement extends Position
{
    private String text;

    public TextElement(String text)
    {
        this.text = text;
    }

    @Override
    public final void accept(TreeVisitor visitor)
    {
        // The visitor sees this node first, then its children, then endVisit; visitors rely on
        // this pairing.
        visitor.visitText(this);
        super.accept(visitor);
        visitor.endVisit();
    }

    public final String getText()
    {
        return text;
    }
}
