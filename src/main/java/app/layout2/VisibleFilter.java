package app.layout2;

/**
 * Shared single instance. A node is accepted only when Flags maps its kind to a nonzero value.
 */
final class VisibleFilter implements ShapePredicate
{
    static ShapePredicate INSTANCE;
    
    private VisibleFilter() {
    }
    
    @Override
    public final boolean accepts(final FieldNode2 node) {
        return Flags.valueFor(node.getKind()) != 0;
    }

    static {
        VisibleFilter.INSTANCE = new VisibleFilter();
    }
}
