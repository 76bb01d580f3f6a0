package app.core;

/**
 * A text field (/Tx) or a one-value combo box (/Ch) holding the text of its drawing node. The
 * viewer draws it from the value and, when the node has a font, the default appearance (/DA).
 */
final class TextFormField extends FormAnnotation {
    /** The combo box bit of the field flags. */
    private static final int COMBO = 0x20000;

    private final String text;
    private final FontLayout font;
    private final boolean choice;
    private final int flags;

    TextFormField(PdfPage page, BaseFont source, String text, FontLayout font, boolean choice, int flags) {
        super(page, source);
        this.text = text == null ? "" : text;
        this.font = font;
        this.choice = choice;
        this.flags = flags;
    }

    @Override
    protected final int getFlags() {
        return super.getFlags() | flags | (choice ? COMBO : 0);
    }

    @Override
    protected final int getFieldType() {
        return choice ? 2 : 0;
    }

    @Override
    protected final void writeContent(PdfWriter writer) {
        if (choice) {
            writer.writeKey("/Opt");
            writer.write("[");
            writer.writeString(text);
            writer.write("]");
        }
        writer.writeTextEntry("/V", text);
        if (font != null)
            writer.writeEntry("/DA", buildFontResource(font, getBounds()));
    }
}
