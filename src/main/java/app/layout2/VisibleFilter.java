package app.layout2;

/**
 * Shared single instance. A field node is accepted only when its kind of field shows a result
 * (Flags.getSeparatorCount is nonzero).
 */
final class VisibleFilter implements ShapePredicate
{
    static ShapePredicate INSTANCE;
    
    private VisibleFilter() {
    }
    
    @Override
    public final boolean accepts(final FieldNode2 node) {
        // Fields that show no result (XE, TC, SET, ...) have no result separator.
        return Flags.getSeparatorCount(node.getKind()) != 0;
    }

    static {
        VisibleFilter.INSTANCE = new VisibleFilter();
    }
}
