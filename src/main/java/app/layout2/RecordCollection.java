package app.layout2;

/**
 * Typed view of NodeCollection for footnote nodes.
 */
public class RecordCollection extends NodeCollection<FootnoteNode> {
    RecordCollection(ContentNode4 container) {
        super(container, 7, false);
    }

    @Override
    public FootnoteNode nodeAt(int index) {
        return (FootnoteNode) super.nodeAt(index);
    }

    @Override
    public FootnoteNode[] toArray2() {
        return toList().toArray(new FootnoteNode[0]);
    }

    /**
     * True as soon as one footnote is flagged; false for an empty collection.
     */
    final boolean hasAnyFlagged() {
        for (FootnoteNode footnote : this) {
            if (footnote.getProperties().isFlagged()) {
                return true;
            }
        }
        return false;
    }
}
