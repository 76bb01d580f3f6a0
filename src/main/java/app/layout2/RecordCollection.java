package app.layout2;

/**
 * Typed view of NodeCollection for the cells (node type 7) of a row.
 */
public class RecordCollection extends NodeCollection<PropertyElement> {
    RecordCollection(ContentNode4 container) {
        super(container, 7, false);
    }

    @Override
    public PropertyElement nodeAt(int index) {
        return (PropertyElement) super.nodeAt(index);
    }

    @Override
    public PropertyElement[] toArray2() {
        return toList().toArray(new PropertyElement[0]);
    }

    /**
     * True as soon as one cell is flagged (its end mark hidden, w:hideMark); false for an empty
     * collection.
     */
    final boolean hasAnyFlagged() {
        for (PropertyElement cell : this) {
            if (cell.getProperties().isHidden()) {
                return true;
            }
        }
        return false;
    }
}
