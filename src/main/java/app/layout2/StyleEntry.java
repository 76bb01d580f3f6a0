/*
 * A style attribute whose text is the description of the source's resolved style; writeTo emits it
 * only when the source count is nonzero.
 */
package app.layout2;

final class StyleEntry extends LabeledEntry {
    private ComputedStyle source;

    StyleEntry(ComputedStyle source) {
        super("style");
        this.source = source;
    }

    @Override
    final String getValueText() {
        return source.resolveStyle().describe();
    }

    @Override
    final void writeTo(BinaryXmlWriter writer) {
        if (source.getCount() != 0) writer.writeAttribute(getName(), getValueText());
    }

    final ComputedStyle getSource() {
        return source;
    }
}
