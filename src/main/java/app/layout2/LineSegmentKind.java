package app.layout2;

final class LineSegmentKind extends AbstractNodeFilter
{
    @Override
    final int measure()
    {
        return 1;
    }

    /**
     * For example, 250 with 0 decimals becomes 2.5 with 2 decimals.
     */
    @Override
    protected final AbstractEncoding filterNode(CurrencyValue value)
    {
        // Scale by 1/100 and keep the precision by adding two decimals.
        double y = value.asDouble() * 0.01;

        return CurrencyValue.wrapWithDecimals(value, y, value.getDecimals() + 2);
    }
}
