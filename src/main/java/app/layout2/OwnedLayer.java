/*
 * An image renderer tied to a BorderSpec, whose rotation and outline colour feed into its
 * rendering.
 */
package app.layout2;

final class OwnedLayer extends ImageRenderer2 {
    private BorderSpec owner;

    public OwnedLayer(BorderSpec owner, LayoutContext3 context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final app.core.Options apply(app.core.Options content) {
        // When the context is done, the content is encoded and drawn through renderPage, with the
        // owner's rotation in pixels and its outline colour. Otherwise only the image effects are
        // applied.
        return this.getContext().isDone() ? BitmapOps.renderPage(this.getContext(), this.encodeDefault(content), this.toPixels(this.owner.getRotation()), this.owner.getOutline().getColor(this.getContext().getRenderer(), null), this.isEmptyFormat()) : ShapeEffectHandler.applyImageEffects(content, this, this.getContext().getContext());
    }

    final BorderSpec getOwner() {
        return this.owner;
    }
}
