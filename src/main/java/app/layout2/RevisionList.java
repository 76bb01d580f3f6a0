package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The tracked changes of a document in document order, collected from the revision marks its
 * nodes carry: on each run or shape (its run properties) the insertion (key 14), deletion (12),
 * move (13 move-from, 15 move-to) and formatting change (key 10010 or the revision field), and after the content of a paragraph the
 * same marks of its paragraph mark plus the change of its paragraph properties. The list is a
 * snapshot; Document.getRevisions collects it again on each call.
 */
final class RevisionList implements Iterable<Revision> {
    private final ArrayList<Revision> items = new ArrayList<Revision>();

    final int getCount() {
        return this.items.size();
    }

    final Revision get(int index) {
        return this.items.get(index);
    }

    @Override
    public Iterator<Revision> iterator() {
        return this.items.iterator();
    }

    /** The changes of every story of the document (section bodies, headers and footers). */
    static RevisionList collect(Document document) {
        RevisionList list = new RevisionList();
        list.collectFrom(document);
        return list;
    }

    private void collectFrom(ContentNode4<?> container) {
        for (Node2 node = container.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof TableNode) {
                addRunMarks(node, ((TableNode) node).getRunPr());
            }
            if (node.isComposite()) {
                collectFrom((ContentNode4<?>) node);
            }
            if (node instanceof StyledBox) {
                // The paragraph mark ends the paragraph, so its changes follow the content.
                StyledBox paragraph = (StyledBox) node;
                addRunMarks(paragraph, paragraph.getStyleProps());
                if (paragraph.getProps() != null && paragraph.getProps().getRevision() != null) {
                    this.items.add(new Revision(paragraph, 2, paragraph.getProps().getRevision()));
                }
            }
        }
    }

    private void addRunMarks(Node2 node, RunSource props) {
        if (props == null) {
            return;
        }
        if (props.getInsertion() != null) {
            this.items.add(new Revision(node, 0, props.getInsertion()));
        }
        if (props.getDeletion() != null) {
            this.items.add(new Revision(node, 1, props.getDeletion()));
        }
        if (props.getMoveFrom() != null) {
            this.items.add(new Revision(node, 4, props.getMoveFrom()));
        }
        if (props.getMoveTo() != null) {
            this.items.add(new Revision(node, 4, props.getMoveTo()));
        }
        // The formatting change of a run is kept under key 10010 (w:rPrChange); the revision field
        // of the property set is the other place the readers keep one.
        RevisionAuthor change = props.getRevision() != null ? props.getRevision() : props.getRevisionInfo();
        if (change != null) {
            this.items.add(new Revision(node, 2, change));
        }
    }
}
