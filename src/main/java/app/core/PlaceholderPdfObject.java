/*
 * An indirect object with no document whose writeEntries throws AbstractMethodError, so it can't
 * be written.
 */
package app.core;

final class PlaceholderPdfObject extends PdfIndirectObject {

    @Override
    protected void writeEntries(final PdfWriter writer) {
        throw new AbstractMethodError();
    }

    protected PlaceholderPdfObject() {
        super(null);
    }

}
