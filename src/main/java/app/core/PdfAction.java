/*
 * Writes a PDF action dictionary: fixed /Type and /S entries, then subclass body entries, between
 * << and >>.
 */
package app.core;

abstract class PdfAction {
    final void writeTo(PdfWriter writer) {
        writer.writeRaw("<<");
        writer.writeEntry("/Type", "/Action");
        writer.writeEntry("/S", "/" + getActionType());
        writeActionBody(writer);
        writer.writeRaw(">>");
    }

    abstract String getActionType();

    abstract void writeActionBody(PdfWriter writer);
}
