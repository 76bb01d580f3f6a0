/*
 * Decides what happens to the bookmark edges in a field's first range when the field is updated.
 * The constructor scans that range once and tags each edge by its place among non-inline nodes:
 * before the first, between two, or after the last. Same-named edges that both fall between are
 * dropped from the list as pairs. applyChanges then removes the between and after edges from the
 * tree and reinserts the before edges after the field separator, skipping names that
 * findDuplicateNames reports.
 */
package app.layout2;

import app.core.Lists;
import app.core.StringUtils2;
import app.core.UniqueSet;
import java.util.ArrayList;

final class BookmarkCleaner
{

    /**
     * Tracked edges in scan order; each stays at state 0 until the next non-inline node or the end
     * of the scan sets it.
     */
    private ArrayList<BookmarkEntry> entries;
    private boolean atStart;
    private FieldBase field;

    /**
     * Each entry thus takes the state of the first boundary reached after it was added.
     */
    private void assignPendingState(int state)
    {
        for (BookmarkEntry entry : entries)
            if (entry.getState() == 0)
                entry.setState(state);
    }

    private static BookmarkEntry findByName(String name, Iterable<BookmarkEntry> bookmarksToDelete)
    {
        for (BookmarkEntry entry : bookmarksToDelete)
            if (StringUtils2.equalsNullSafe(entry.getName4(), name))
                return entry;
        return null;
    }

    private void addBookmark(Node2 childNode)
    {
        if (!NodeUtils2.isPairedEdge(childNode))
            return;
        // The _GoBack bookmark is never tracked, so this class leaves it in place.
        if ("_GoBack".equals(((NamedElement) childNode).getName()))
            return;
        entries.add(new BookmarkEntry(childNode));
    }

    private void collectBookmarks()
    {
        if (field.getParagraph() == null)
            return;
        NodeRange nodes = field.getRangeFor(1);
        try
        {
            RangeScanner enumerator = new RangeScanner(nodes) { };
            // Both handlers run before addBookmark, so a node never classifies itself; when
            // handleFirstNode clears atStart, handleLaterNode then finds nothing pending.
            while (enumerator.advance())
            {
                handleFirstNode(enumerator.current());
                handleLaterNode(enumerator.current());
                addBookmark(enumerator.current());
            }
            assignPendingState(3);
        } finally
        {
        }
        removeMatchedPairs();
    }

    /**
     * Reports names seen a second time, ignoring ASCII case: each upper-cased name toggles in
     * result, and the occurrence that toggles it out adds its own spelling to found. Example: A,
     * a, A gives {a}.
     */
    private UniqueSet<String> findDuplicateNames()
    {
        ArrayList<Node2> nodes = ParagraphCollector.collect(field.getRangeFor(1), 9, 10);
        UniqueSet<String> result = new UniqueSet<>();
        UniqueSet<String> found = new UniqueSet<>();
        for (Node2 childNode : nodes)
        {
            String text = ((NamedElement) childNode).getName();
            String text1 = StringUtils2.toUpperAscii(text);
            if (result.contains(text1))
            {
                result.remove(text1);
                found.add(text);
            } else
            {
                result.add(text1);
            }
        }

        return found;
    }

    private void removeMatchedPairs()
    {
        ArrayList<BookmarkEntry> nodes = new ArrayList<>();
        // Pairs each state-2 entry with a later same-named one still unpaired and drops both, so
        // applyChanges leaves them in the tree. Walking backwards keeps indexes valid, since both
        // removed entries sit at or above index. Example: [x, y, x] becomes [y].
        for (int index = entries.size() - 1; index >= 0; index--)
        {
            BookmarkEntry entry = entries.get(index);
            if (entry.getState() == 2)
            {
                BookmarkEntry match = findByName(entry.getName4(), nodes);
                if (match == null)
                {
                    Lists.addAndGetIndex(nodes, entry);
                    continue;
                }
                nodes.remove(match);
                entries.remove(match);
                entries.remove(entry);
            }
        }

    }

    private void handleLaterNode(Node2 childNode)
    {
        if (atStart)
            return;
        if (NodeUtils2.isInlineType(childNode.getNodeType()))
        {
            return;
        } else
        {
            assignPendingState(2);
            return;
        }
    }

    private void handleFirstNode(Node2 childNode)
    {
        if (!atStart)
            return;
        if (NodeUtils2.isInlineType(childNode.getNodeType()))
        {
            return;
        } else
        {
            atStart = false;
            assignPendingState(1);
            return;
        }
    }

    final void applyChanges()
    {
        UniqueSet<String> duplicateBookmarks = findDuplicateNames();
        for (int bookmarkIndex = 0; bookmarkIndex < entries.size(); bookmarkIndex++)
        {
            BookmarkEntry bookmark = entries.get(bookmarkIndex);
            if (!duplicateBookmarks.contains(bookmark.getName4()) &&
                    (bookmark.getState() == 2 || bookmark.getState() == 3))
                bookmark.getBookmark().remove();
        }

        // Inserting each before edge directly after the separator, last entry first, keeps scan
        // order: for [x, y], y goes in, then x lands ahead of it.
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            BookmarkEntry entry = entries.get(i);
            if (!duplicateBookmarks.contains(entry.getName4()) && entry.getState() == 1)
                field.getSeparator().getParentNode().insertAfter(entry.getBookmark(), field.getSeparator());
        }

    }
    BookmarkCleaner(FieldBase field)
    {
        atStart = true;
        this.field = field;
        entries = new ArrayList<>();
        collectBookmarks();
    }

    private static final class BookmarkEntry
    {

        private Node2 node;
        private String name;
        // 0: not yet classified, 1: before the first non-inline node,
        // 2: between non-inline nodes, 3: after the last non-inline node
        private int state;

        BookmarkEntry(Node2 bookmarkStart)
        {
            node = bookmarkStart;
            state = 0;
            name = ((NamedElement) bookmarkStart).getName();
        }

        final String getName4()
        {
            return name;
        }

        final Node2 getBookmark()
        {
            return node;
        }

        final int getState()
        {
            return state;
        }

        final void setState(int s)
        {
            state = s;
        }
    }
}
