/*
 * Node filter that replaces a currency value with its negation, keeping its decimal count and
 * optionally marking it suffixed.
 */
package app.layout2;

final class InvertedShapeFactory extends AbstractNodeFilter
{
    InvertedShapeFactory()
    {
        this(false);
    }

    InvertedShapeFactory(boolean suffixed)
    {
        inverted = suffixed;
    }


    @Override
    final int measure()
    {
        return 1;
    }

    @Override
    final boolean isBlank()
    {
        return true;
    }

    @Override
    protected final AbstractEncoding filterNode(CurrencyValue value)
    {
        // Negates the number, so 12.5 becomes -12.5 with the same decimals.
        CurrencyValue newValue = CurrencyValue.wrapWithDecimals(value, -value.asDouble(), value.getDecimals());

        if (inverted)
            newValue.setSuffixed(true);
        return newValue;
    }

    private boolean inverted;
}
