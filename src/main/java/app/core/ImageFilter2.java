package app.core;

/**
 * A PDF stream filter: the stream that encodes data on its way into a sink, and the /Filter and
 * /DecodeParms entries that tell a reader how to decode it. A null name means the filter leaves
 * the data as it is and writes no entries.
 */
abstract class ImageFilter2 {
    /** The stream that encodes what is written to it into sink. */
    protected abstract ByteSink2 createFilter(ByteSink2 sink);

    /** The filter's name for /Filter, or null. */
    abstract String getFilterName();

    /** The value of /DecodeParms, or null when the filter takes none. */
    abstract String getDecodeParms();

    /** Writes what the filter adds after its entries; by default nothing is added. */
    void writeSuffix(PdfWriter writer) {
    }

    /** Writes the /Filter and /DecodeParms entries of the stream dictionary. */
    final void writeParameters(PdfWriter writer) {
        String name = getFilterName();
        if (name != null) {
            writer.writeEntry("/Filter", name);
            String parms = getDecodeParms();
            if (parms != null) {
                writer.writeEntry("/DecodeParms", parms);
            }
        }
        writeSuffix(writer);
    }

    /**
     * Encodes the first length bytes of source, read from its start, into target at target's
     * position. The bytes go to the filter in one write, since a filter may encode each write
     * as a whole.
     */
    final void encode(ByteSink2 source, ByteSink2 target, long length) {
        ByteSink2 filter = createFilter(target);
        source.setPosition(0);
        byte[] data = source.readBytes((int) length);
        filter.write(data, 0, data.length);
        filter.finish();
    }
}
