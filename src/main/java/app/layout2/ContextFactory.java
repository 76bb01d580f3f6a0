package app.layout2;

final class ContextFactory extends FormattedPageBuilder
{
    /**
     * Supplies ByteRefCompressor (one-byte CHPX offsets) as this builder's compressor.
     */
    @Override
    protected final BlockCompressor createPage()
    {
        return new ByteRefCompressor();
    }
}
