/*
 * Lays out its content as the base box does, then adds itself to the context's handler list.
 */
package app.layout2;

final class ElementHandler extends BoundedLayoutBox {
    public ElementHandler(DocumentContext6 context) {
        super(context);
    }

    @Override
    protected final void layoutContent() {
        super.layoutContent();
        this.getContext().getHandlers().add(this);
    }
}
