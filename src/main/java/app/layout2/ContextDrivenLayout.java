package app.layout2;

/**
 * Footnote layouts and field nodes come from the owning document's layout state. This resolver
 * accepts nothing and does nothing per span.
 */
final class ContextDrivenLayout extends ReferenceResolver {
    private Document owner;

    @Override // app.layout2.ReferenceResolver
    final void process(Span span) {
    }

    @Override // app.layout2.ReferenceResolver
    protected final boolean isAccepted() {
        return false;
    }

    /** The render options are not read; fields laid out through it share one fresh offset. */
    ContextDrivenLayout(Document document, RenderOptions settings) {
        super(new OffsetHolder());
        this.owner = document;
    }

    @Override // app.layout2.ReferenceResolver
    final FootnoteNode createLayout(Footnote footnote) {
        return this.owner.getLayoutState().getEngine().findPage(footnote);
    }

    @Override // app.layout2.ReferenceResolver
    protected final FieldNode getHandler(GroupNode2 groupNode2) {
        return this.owner.getLayoutState().getFrame(groupNode2);
    }

    @Override // app.layout2.ReferenceResolver
    protected final BlockBox defaultNode() {
        // There is no default node; callers get null.
        return null;
    }
}
