/*
 * A NamedEntry built by passing the symbol and font metrics to its constructor.
 */
package app.core;

public final class TypedText extends NamedEntry
{
    public TypedText(
            final String   symbol,
                  FontMetrics fontMetrics,
                  char        capHeight)
    {
        super(symbol, fontMetrics);
    }
}
