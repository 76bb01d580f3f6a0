package app.core;

/**
 * Indexed tree node for an annotation (a glyph or object placed at a text index); the structure
 * tree writer tags it /Annot.
 */
public final class VisitableNode extends IndexedElement {

    @Override
    public final void accept(TreeVisitor visitor) {
        visitor.visitAnnotation(this);
        super.accept(visitor);
        visitor.endAnnotation();
    }
}
