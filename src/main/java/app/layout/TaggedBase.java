package app.layout;

/**
 * The drawing commands of one figure of a path (ShapeSegment's commands) in the order they were
 * added: lines, curves and arcs (ConditionBase subclasses).
 */
class TaggedBase extends AbstractItemList {

    /** Appends a command; returns its index. */
    public int addItem(ConditionBase command) {
        ListUtil.add(items, command);
        return items.size() - 1;
    }

    @Override
    public ConditionBase get(int index) {
        return (ConditionBase) items.get(index);
    }
}
