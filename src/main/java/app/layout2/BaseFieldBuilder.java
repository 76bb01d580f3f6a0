package app.layout2;

/**
 * Base of the writers that turn the form controls of an imported HTML document (input, select,
 * textarea) into fields of the document being built: legacy form fields (ListControlWriter) or
 * content controls (IndexFieldBuilder). The subclass decides how each kind of control is written;
 * the document builder and the CSS style handler of the element being imported are shared.
 */
abstract class BaseFieldBuilder {
    private final DocumentBuilder builder;
    private final TableStyler styler;

    protected BaseFieldBuilder(DocumentBuilder builder, TableStyler styler) {
        this.builder = builder;
        this.styler = styler;
    }

    /** The builder the fields are inserted with, at its cursor. */
    protected final DocumentBuilder getBuilder() {
        return this.builder;
    }

    /**
     * The CSS style handler of the element being imported; it applies the element's character
     * style to the runs of a field (TableStyler.applyTableLayout).
     */
    protected final TableStyler styler() {
        return this.styler;
    }

    /** Same as {@link #styler()}. */
    protected final TableStyler getFieldHelper() {
        return this.styler;
    }

    /** A one-line text input: its name, value, whether it is locked, the maximum length (0: none) and an alternative text. */
    protected abstract void addTextField(String name, String value, boolean locked, int maxLength, String alternative);

    /** A select element: its name, whether it is locked and its options (the one marked is selected). */
    protected abstract void addDropDownField(String name, boolean locked, Iterable<NamedOption> items);

    /** A textarea; a writer without a multi-line kind writes it as a text input. */
    protected void addTextAreaField(String name, boolean locked, String value, int maxLength) {
        addTextField(name, value, locked, maxLength, null);
    }

    /** A date input with its date text; a writer without a date kind writes it as a text input holding that text. */
    protected void addDateField(String name, boolean locked, String text, int inputFormat) {
        addTextField(name, text, locked, 0, null);
    }

    /** A check box input: its name, whether it is locked, whether it is checked and its initial state. */
    protected abstract void addCheckBoxField(String name, boolean locked, boolean checked, boolean enabled);
}
