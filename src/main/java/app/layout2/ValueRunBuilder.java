package app.layout2;

/**
 * Builds the paragraph bin table pages (PAPX FKPs). Each run gets a 13-byte BX entry: the
 * one-byte word offset of its properties followed by an empty 12-byte paragraph height.
 */
final class ValueRunBuilder extends FormattedPageBuilder
{
    @Override
    protected final BlockCompressor createPage()
    {
        return new ParagraphPageCompressor();
    }

    private static final class ParagraphPageCompressor extends BlockCompressor
    {
        ParagraphPageCompressor()
        {
            super(13);
        }

        /**
         * ColorRecord writes the offset byte and leaves the 12 height bytes zero, as
         * ParagraphPapxWriter reads them back.
         */
        @Override
        protected final Object encodeRef(int index)
        {
            return new ColorRecord(index);
        }
    }
}
