package app.layout2;

/**
 * Writes only styles that exist and are marked set.
 */
final class IndexedAction2 extends FlagVisitor {
    @Override
    protected final void visit(int index) {
        StyleSet2 set = props.getStyle(index);
        if (set != null && set.isSet()) {
            set.getValue().writeTo(writer);
        }
    }
}
