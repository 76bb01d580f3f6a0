package app.core;

/**
 * Represents the empty PDF filter.
 */
final class EmptyFilter2 extends ImageFilter2 {
    
    /**
     * Returns the stream unchanged.
     * 
     * @param stream  the stream.
     */
    @Override
    protected final ByteSink2 createFilter(ByteSink2 stream) {
        // Passes the sink through, so encoding leaves the bytes unchanged.
        return stream;
    }

    /**
     * Writes nothing; this filter has no entries.
     * 
     * @param stream  the PDF stream.
     */
    @Override
    final void writeSuffix(PdfWriter stream) { }

    /**
     * Gets the filter name.
     */
    @Override
    final String getFilterName() {
        // Returns null for the name and, below, for the parameters, so this filter contributes
        // neither.
        return null;
    }

    /**
     * Gets the filter parameters.
     */
    @Override
    final String getDecodeParms() {
        return null;
    }
}
