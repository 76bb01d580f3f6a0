package app.core;

/**
 * Makes the form fields of the drawing nodes that stand for text and choice fields.
 */
final class FormFields {

    private FormFields() {
    }

    /** A text field with the node's text and its field flags. */
    static FormAnnotation createTextField(PdfPage page, SymbolText source) {
        return new TextFormField(page, source, source.getText(), null, false, source.getFlags());
    }

    /** A combo box whose one value is the node's text, drawn with the node's font. */
    static FormAnnotation createChoiceField(PdfPage page, StyledText source) {
        return new TextFormField(page, source, source.getText(), source.getStyle(), true, 0);
    }
}
