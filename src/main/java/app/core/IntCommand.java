/*
 * Indirect object whose only entry is an int value written as text by IntFormat.intToString; the
 * value is 0 until setValue is called.
 */
package app.core;

public final class IntCommand extends PdfIndirectObject {
    private int value;

    IntCommand(PdfDocument produces) {
        super(produces);
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.writeText(IntFormat.intToString(value));
    }

    final void setValue(int value) {
        this.value = value;
    }
}
