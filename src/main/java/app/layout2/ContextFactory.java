package app.layout2;

final class ContextFactory extends FormattedPageBuilder
{
    /**
     * Supplies ContextBlockCompressor as this builder's compressor.
     */
    @Override
    protected final BlockCompressor createCompressor()
    {
        return new ContextBlockCompressor();
    }
}
