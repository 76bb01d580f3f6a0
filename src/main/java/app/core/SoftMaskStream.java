package app.core;

/**
 * The soft mask (/SMask) of an image: its alpha channel as an 8-bit /DeviceGray image of the
 * same size, one byte a pixel, compressed like the other streams of the document.
 */
final class SoftMaskStream extends PdfStreamObject2 {
    private final byte[] alpha;
    private final int width;
    private final int height;

    /**
     * premultiplied tells that the image colours were already blended with the alpha; the mask is
     * written the same either way.
     */
    SoftMaskStream(PdfDocument document, byte[] alpha, int width, int height, boolean premultiplied) {
        super(document);
        this.alpha = alpha;
        this.width = width;
        this.height = height;
    }

    @Override
    protected final void writeHeaderExtras() {
        // At most one byte per pixel is written, even when more alpha data was given.
        writeBytes(alpha, Math.min(alpha.length, width * height));
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer) {
        writer.writeEntry("/Type", "/XObject");
        writer.writeEntry("/Subtype", "/Image");
        writer.writeInt("/Width", width);
        writer.writeInt("/Height", height);
        writer.writeEntry("/ColorSpace", "/DeviceGray");
        writer.writeInt("/BitsPerComponent", 8);
    }
}
