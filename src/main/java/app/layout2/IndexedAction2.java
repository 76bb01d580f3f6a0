/*
 * For each visited index, copies that index's style-set box set, when present, into writer.
 */
package app.layout2;

final class IndexedAction2 extends FlagVisitor {
    @Override
    protected final void visitFlag(int index) {
        StyleSet2 set = props.getStyleSet(index);
        if (set != null && set.hasBoxSet()) {
            set.getBoxSet().copyAllInto(writer);
        }
    }
}
