package app.layout2;

import app.core.Preconditions;
import app.core.StringUtils3;
import java.util.Iterator;

/**
 * Bookmarks of a node, in the order of its children. Nodes that can't hold children get
 * Defaults.instance.
 */
public class BookmarkCollection implements Iterable<BookmarkRange> {
    private NodeCollection items;

    BookmarkCollection(Node2 node) {
        this.items = node.isComposite() ? ((ContentNode4) node).getChildNodes(9, true) : Defaults.instance;
    }

    /**
     * Returns the first match in collection order, or null when none matches. Matching uses
     * StringUtils3.startsWith, not equality, so this is not an exact-name lookup.
     */
    public BookmarkRange findBookmark(String bookmarkName) {
        Preconditions.requireNonNull(bookmarkName, "bookmarkName");
        Iterator iterator = this.items.iterator();

        BookmarkField field;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            field = (BookmarkField) iterator.next();
        } while (!StringUtils3.startsWith(bookmarkName, field.getName()));

        return field.getBookmark();
    }

    public int getCount() {
        return this.items.getCount();
    }

    @Override
    public Iterator<BookmarkRange> iterator() {
        return new BookmarkIterator(this.items);
    }

    /**
     * Uses the same match rule as findBookmark and returns its position, or -1 when none matches.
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
            if (StringUtils3.startsWith(s, field.getName())) {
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

        /**
         * A null item yields null instead of throwing.
         */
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
            // Read-only: the collection can't be changed through this iterator.
            throw new UnsupportedOperationException();
        }
    }
}
