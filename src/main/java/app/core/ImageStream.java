/*
 * Wraps parameters built from a BoxElement as a StreamBase stream. Both factories build the
 * ImageParams through create or createInline and pass its domain, range, encode and decode values
 * to the base constructor. The object is kept for the data that finishImage writes and the extra
 * dictionary entries.
 */
package app.core;

final class ImageStream extends StreamBase
{
    private ImageParams params;

    private ImageStream(final PdfDocument document, final ImageParams params) {
        super(document, params.getDomain(), params.getRange(), params.getEncode(), params.getDecode());
        this.params = params;
    }
    
    static ImageStream create(final PdfDocument document, final BoxElement image) {
        return new ImageStream(document, ImageParams.create(image));
    }
    
    static ImageStream createInline(final PdfDocument document, final BoxElement image) {
        return new ImageStream(document, ImageParams.createInline(image));
    }
    
    @Override
    protected final void finishImage() {
        this.params.writeData(this.getStream());
    }
    
    @Override
    final void writeDictionary(final PdfWriter writer) {
        super.writeDictionary(writer);
        // /Size is written as a one-element array holding the single size value.
        writer.putArray("/Size", new int[] { this.params.getSize() });
        writer.putValue("/BitsPerSample", this.params.getBitsPerSample());
    }
}
