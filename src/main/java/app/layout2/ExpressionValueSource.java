/*
 * Evaluates a field from a bookmark, looked up by name in the owner on each use. A missing
 * bookmark gives an undefined-bookmark error. Text that parses as a number becomes that number;
 * otherwise the text itself is returned, or 0.0 when the main document's load format is 34.
 */
package app.layout2;

final class ExpressionValueSource implements Evaluator2
{
    private ContextHelper context;
    private String bookmarkName;

    ExpressionValueSource(ContextHelper context, String field)
    {
        this.context = context;
        bookmarkName = field;
    }

    private BookmarkRange findRange()
    {
        return Flags.findBookmark(context.getOwner(), bookmarkName);
    }

    @Override
    public final AbstractEncoding evaluate(ObjectStack2 evalSource)
    {
        // findRange performs a fresh lookup on every call, so the lookup runs again on the next
        // line.
        if (findRange() == null)
        {
            return FieldError.undefinedBookmark(bookmarkName);
        }

        String path = findRange().describeRange(true);
        // The bookmarked text read as a number.
        CurrencyValue value = CurrencyValue.parse(path);

        if (value != null)
        {
            return value;
        }

        // Reached only when the text did not parse as a number.
        Document ms = this.context.getOwner().getStartNode().requireMainDocument();

        if (ms.getLoadFormat() != 34)
        {
            return new FontRef2(path);
        }
        else
        {
            return new CurrencyValue(0.0);
        }
    }
}
