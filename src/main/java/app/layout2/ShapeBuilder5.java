/*
 * Supplies the shape-text layout base with its shape, cache key and bounds. The key's offset data
 * and the bounds both come from an OffsetResolver applied to the current offset. setLayoutProvider
 * must be called before createCacheKey, and before computeBounds or attachShape on an owned shape,
 * because each of these dereferences the resolver.
 */
package app.layout2;

final class ShapeBuilder5 extends ShapeTextLayout
{
    private OffsetResolver layoutProvider;
    
    public ShapeBuilder5(final DocumentContext6 documentContext6) {
        super(documentContext6);
    }
    
    @Override
    protected final ShapeGeometry2 computeBounds(final DmlShape dmlShape) {
        // The shape argument is not consulted; the bounds depend only on the resolver's end for
        // the current offset.
        return this.layoutProvider.resolveEnd(this.getOffset());
    }
    
    @Override
    protected final TripleKey createCacheKey() {
        // The key combines this builder, view metrics of the layout manager, and the resolver's
        // start for the current offset.
        return new TripleKey(this, new ViewMetrics(this.getLayoutManager()), this.layoutProvider.resolveStart(this.getOffset()));
    }
    
    @Override
    protected final DmlShape findShape() {
        // Each call builds a new DmlShape with argument 0, bound to the owner context's document.
        final DmlShape dmlShape = new DmlShape(0);
        dmlShape.setDocument(this.getContext().getOwnerContext());
        return dmlShape;
    }
    
    public final void attachShape(final DmlShape dmlShape) {
        this.applyNodeStyles(dmlShape);
        // Styles are applied to every shape, but paint state is set only when the shape has an
        // owner.
        if (dmlShape.getOwner() != null) {
            dmlShape.getOwner().setPaintState(this.computeBounds(dmlShape));
        }
    }
    
    public final void setLayoutProvider(final OffsetResolver layoutProvider) {
        this.layoutProvider = layoutProvider;
    }
}
