/*
 * Pairs a name, a parent annotation and an index, all fixed at construction, with a
 * StructureElement handler that is attached later.
 */
package app.core;

final class NamedHandler {
    private StructureElement handler;
    private String name;
    private PdfAnnotation parent;
    private int index;

    public NamedHandler(String name, PdfAnnotation parent, int index) {
        this.name = name;
        this.parent = parent;
        this.index = index;
    }

    public final void setHandler(StructureElement handler) {
        // Until this is called, getHandler returns null; a later call replaces the earlier
        // handler.
        this.handler = handler;
    }

    public final StructureElement getHandler() {
        return handler;
    }

    public final String getName() {
        return name;
    }

    public final int getIndex() {
        return index;
    }

    public final PdfAnnotation getParent() {
        return parent;
    }
}
