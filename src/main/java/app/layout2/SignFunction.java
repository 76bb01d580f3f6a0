package app.layout2;

/**
 * One-argument rule that returns Math.signum of its argument, wrapped as a CurrencyValue of that
 * argument with the suffix turned off.
 */
final class SignFunction extends CompositeRule
{
    /**
     * @inheritDoc
     */
    @Override
    protected final AbstractEncoding combine(ItemList14 arguments)
    {
        // signum gives -1.0, 0.0 or 1.0 (NaN and -0.0 pass through unchanged); an argument of
        // -42.5 gives -1.0.
        CurrencyValue value = CurrencyValue.wrap(arguments.get(0), Math.signum(arguments.get(0).asDouble()));
        value.setSuffixed(false);

        return value;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final int getMinCount()
    {
        return 1;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final boolean stopOnError()
    {
        // Unlike rules that halt, this one does not stop on argument errors.
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected final int getMaxCount()
    {
        return 1;
    }
}
