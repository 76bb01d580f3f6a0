/*
 * A form XObject with its own name, enabled flag, FloatMatrix parent and PageResources. When it is
 * written, its dictionary gains a /Resources entry only if those resources hold something.
 */
package app.core;

final class PdfResourceNode extends FormXObject implements Labeled {

    private boolean enabled;
    private String name;
    private PageResources resources;
    private FloatMatrix parent;

    /**
     * Starts with empty PageResources for the same document, and an empty Buffer2 as its form
     * content.
     */
    public PdfResourceNode(PdfDocument document, String name, Rectangle bbox, FloatMatrix parent) {
        super(document);
        this.name = name;
        resources = new PageResources(document);
        this.parent = parent;
        setBbox(bbox);
        Buffer2 styles = new Buffer2();
        setForm(styles);
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final boolean isEnabled () {
        return enabled;
    }

    public final FloatMatrix getParent() {
        return parent;
    }

    final PageResources getResources() {
        return resources;
    }

    @Override
    public final String getDescription() {
        return name;
    }

    /**
     * Superclass entries come first, and /Resources is appended after them.
     */
    @Override
    final void writeDictionaryEntries (PdfWriter writer) {
        super.writeDictionaryEntries(writer);
        if (resources != null && resources.hasResources()) {
            writer.writeName("/Resources");
            resources.writeResources(writer);
        }
    }
}
