/*
 * Exposes the bookmark fields below one node as a read-only sequence of bookmark ranges that can
 * be looked up by name without regard to case. It also builds a balloon list of the tracked
 * changes on the runs below that node. The field collection is fetched once, at construction, and
 * every lookup, count and iteration walks that same collection in its order. The change list is
 * rebuilt from the owner on each call.
 */
package app.layout2;

import app.core.Preconditions;
import app.core.StringUtils3;
import java.util.Iterator;

public class BookmarkCollection implements Iterable<BookmarkRange> {
    private NodeCollection items;
    private final Node2 owner;

    /**
     * A non-composite node gets Defaults.instance. For a composite node the deep query for node
     * kind 9 is made here, once, and kept for all later calls.
     */
    BookmarkCollection(Node2 node) {
        this.owner = node;
        this.items = node.isComposite() ? ((ContentNode4) node).getChildNodes(9, true) : Defaults.instance;
    }

    /**
     * Returns the first bookmark with the given name (case ignored) in collection order, or null
     * when none matches.
     */
    public BookmarkRange findBookmark(String bookmarkName) {
        // Each item is cast to BookmarkField, so the collection must hold only such fields. The
        // first case-insensitive match wins, so when names repeat, the later fields are never
        // returned.
        Preconditions.requireNonNull(bookmarkName, "bookmarkName");
        Iterator iterator = this.items.iterator();

        BookmarkField field;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            field = (BookmarkField) iterator.next();
        } while (!StringUtils3.equalsIgnoreCase(bookmarkName, field.getName()));

        return field.getBookmark();
    }

    public int getCount() {
        return this.items.getCount();
    }

    /** Custom styles of the document, registered as StyleCollection adds them and dropped as it removes them. */
    private final java.util.ArrayList<ElementNode> customStyles = new java.util.ArrayList<>();

    /**
     * Registering the same style twice keeps one entry, so a single unregister call removes it.
     */
    final void register(ElementNode style) {
        if (!this.customStyles.contains(style)) {
            this.customStyles.add(style);
        }
    }

    final void unregister(ElementNode style) {
        this.customStyles.remove(style);
    }

    /**
     * The tracked changes of the runs below the node, one balloon entry for each stretch of
     * neighbouring runs of one paragraph that carry the same kind of change by the same author:
     * insertion (key 14), deletion (12), moved from (13, the start of a move), moved to (15, its
     * end) or changed formatting (10010, with the former properties as the target).
     */
    final BalloonList getItems() {
        BalloonList result = new BalloonList();
        if (!this.owner.isComposite()) {
            return result;
        }
        // current is the group still open for joining, currentKind is its kind and last is the run
        // most recently added. A run without any change resets current, so the next changed run
        // starts a new group even when the author matches.
        RtfGroup current = null;
        int currentKind = -1;
        Node2 last = null;
        for (Object child : ((ContentNode4) this.owner).getChildNodes(21, true)) {
            TextRun2 run = (TextRun2) child;
            RunSource props = run.getRunProps();
            int kind;
            String author;
            if (props.hasInsertion()) {
                kind = 0;
                author = props.getInsertion().getName();
            } else if (props.hasDeletion()) {
                kind = 1;
                author = props.getDeletion().getName();
            } else if (props.hasMoveFrom()) {
                kind = 2;
                author = props.getMoveFrom().getName();
            } else if (props.hasMoveTo()) {
                kind = 3;
                author = props.getMoveTo().getName();
            } else if (props.getRevisionInfo() != null) {
                kind = 4;
                author = props.getRevisionInfo().getName();
            } else {
                current = null;
                continue;
            }
            // A run joins the open group only when its kind and author match and it is the next
            // sibling of the previous run. Formatting changes (kind 4) never join. Example: three
            // sibling insertions by one author give one group, while an unchanged run between them
            // splits them into two groups.
            boolean joins = current != null && kind == currentKind && kind != 4
                    && last != null && last.getNextSibling() == run
                    && java.util.Objects.equals(author, current.getAuthor());
            if (!joins) {
                // One Change object goes into the slot of the matching kind and null into the
                // others. For kind 4 the former run properties and the label fill the last two
                // slots instead.
                RtfGroup.Change change = new RtfGroup.Change(1);
                current = new RtfGroup(run.getParentNode(), false, author,
                        kind == 0 ? change : null, kind == 1 ? change : null,
                        kind == 2 ? change : null, kind == 3 ? change : null,
                        kind == 4 ? props.getRevisionInfo().getRevisionProperties() : null,
                        kind == 4 ? "Formatted" : null);
                currentKind = kind;
                result.add(current);
            }
            current.getNodes().add(run);
            last = run;
        }
        return result;
    }

    @Override
    public Iterator<BookmarkRange> iterator() {
        // Each call returns a fresh iterator over the same field collection, starting at its first
        // item.
        return new BookmarkIterator(this.items);
    }

    /**
     * This uses the same walk and matching as findBookmark but returns the zero-based position of
     * the first match. -1 means no name matched.
     */
    final int indexOfBookmark(String s) {
        int index = 0;
        Iterator iterator = this.items.iterator();

        do {
            if (!iterator.hasNext()) {
                return -1;
            }

            Object item = iterator.next();
            BookmarkField field = (BookmarkField) item;
            if (StringUtils3.equalsIgnoreCase(s, field.getName())) {
                return index;
            }

            ++index;
        } while (true);
    }

    private static final class BookmarkIterator implements Iterator {
        private Iterator<Node2> source;

        BookmarkIterator(NodeCollection nodes) {
            this.source = nodes.iterator();
        }

        private BookmarkRange nextBookmark() {
            BookmarkField field = (BookmarkField) this.source.next();
            return field != null ? field.getBookmark() : null;
        }

        @Override
        public final boolean hasNext() {
            return this.source.hasNext();
        }

        @Override
        public final Object next() {
            return this.nextBookmark();
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
